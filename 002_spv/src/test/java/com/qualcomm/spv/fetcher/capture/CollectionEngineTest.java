package com.qualcomm.spv.fetcher.capture;

import static org.junit.Assert.assertTrue;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.quicstat.standin.QuicStatStandIn;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The data fetch windowing and the filtering of samples already seen, against the stand-in. */
public class CollectionEngineTest {

	@Test
	public void fetchesEachSampleOnceAndAskedDensity() throws Exception {
		QuicStatStandIn server = QuicStatStandIn.start(0);
		try {
			RunInfoList runs = new RunInfoList();
			runs.resize(1);
			RunInfo run = runs.get(0);
			run.setLocation("127.0.0.1:" + server.getPort());
			String[][] channels = { { "cpu.usage", "raw" }, { "cpu.load", "mean" } };
			List<List<Double>> times = new ArrayList<List<Double>>();
			for (String[] c : channels) {
				ChannelEntry entry = new ChannelEntry();
				entry.setId(c[0]);
				entry.setFunction(c[1]);
				run.getEntryList().add(entry);
				List<Double> seen = new ArrayList<Double>();
				times.add(seen);
				entry.addDataListener(this, new ChannelDataListener() {
					public void onStart(ChannelEntry e, double t) {
					}
					public void onEntry(ChannelEntry e, double t, Map<String, Object> value) {
						seen.add(t);
					}
					public void onStop(ChannelEntry e) {
					}
				});
			}
			ChannelControl control = new ChannelControl(runs, "test");
			control.setSamplingInterval(300);
			control.setTargetSize(10);
			control.start();
			Thread.sleep(2000);
			control.stop();

			for (List<Double> seen : times) {
				// about 10 samples a second for both the raw and the windowed (mean) channel
				assertTrue(seen.toString(), seen.size() >= 12);
				for (int i = 1; i < seen.size(); i++)
					assertTrue(seen.toString(), seen.get(i) > seen.get(i - 1));
			}
		} finally {
			server.stop();
		}
	}
}
