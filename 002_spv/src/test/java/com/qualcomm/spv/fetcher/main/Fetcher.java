package com.qualcomm.spv.fetcher.main;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs CSVMain in its own JVM (it ends the JVM with System.exit) in a given folder,
 * and keeps its exit code and output.
 */
class Fetcher {
	final int exitCode;
	final String out;
	final String err;

	Fetcher(File dir, String... args) throws IOException, InterruptedException {
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				System.getProperty("java.home") + "/bin/java", "-Djava.awt.headless=true",
				"-cp", System.getProperty("java.class.path"), CSVMain.class.getName()));
		cmd.addAll(Arrays.asList(args));
		File outFile = new File(dir, "out.txt");
		File errFile = new File(dir, "err.txt");
		Process p = new ProcessBuilder(cmd).directory(dir)
				.redirectOutput(outFile).redirectError(errFile).start();
		if (!p.waitFor(120, TimeUnit.SECONDS)) {
			p.destroyForcibly();
			throw new IOException("fetcher did not end: " + cmd);
		}
		exitCode = p.exitValue();
		out = new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8);
		err = new String(Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8);
	}
}
