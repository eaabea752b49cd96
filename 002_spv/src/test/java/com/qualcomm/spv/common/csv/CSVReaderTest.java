/*
 * Writes a record of awkward fields and a record of numbers with CSVWriter, appends an
 * unterminated record, and checks that CSVReader returns each in turn and then throws
 * EOFException.
 */
package com.qualcomm.spv.common.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.EOFException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CSVReaderTest {

	@Test
	public void readsBackWhatCSVWriterWrites() throws Exception {
		// Covers a comma, embedded quotes, a CRLF and a lone CR inside fields, and an empty field.
		List<String> first = Arrays.asList("plain", "a,b", "say \"hi\"", "two\r\nlines", "", "cr\ronly");
		StringWriter out = new StringWriter();
		CSVWriter writer = new CSVWriter(out);
		writer.writeFields(first);
		writer.writeField(1.23456, 3);
		writer.writeField(42L);
		writer.writeNewLine();
		writer.close();

		// The appended record has no line end, so only end of input closes it.
		CSVReader reader = new CSVReader(new StringReader(out.toString() + "last,line"));
		List<String> fields = new ArrayList<String>();
		reader.readFields(fields);
		assertEquals(first, fields);
		reader.readFields(fields);
		// 1.23456 at precision 3 comes back as 1.235.
		assertEquals(Arrays.asList("1.235", "42"), fields);
		reader.readFields(fields);
		assertEquals(Arrays.asList("last", "line"), fields);
		try {
			reader.readFields(fields);
			fail("no EOFException at the end");
		} catch (EOFException expected) {
		}
		reader.close();
	}
}
