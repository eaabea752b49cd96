/*
 * Merges several time-ordered data iterators into one timeline. Each channel holds its current
 * point and that point's timestamp multiplied by 10^precision and rounded. getNextTimestamp moves
 * forward the channels used by the previous call and finds the smallest scaled timestamp among
 * active channels. It then marks each channel at that scaled time as data ready and returns the
 * exact timestamp of the earliest-added such channel. Channels are added before reading starts,
 * and close releases their iterators.
 */
package com.qualcomm.spv.fetcher.pqm;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.pqm.iterator.DataIterator;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;

import java.io.IOException;
import java.util.Arrays;

public class ParallelQueryManager {
	public class ChannelData {
		private ChannelEntry channel = null;
		private DataIterator iterator = null;
		private Object callerData;

		/**
		 * This storage is passed to iterator.next on each read and then read for the timestamp, so
		 * a point is valid only until this channel moves forward.
		 */
		private DataPoint entry;
		private boolean active;
		private long scaledTimestamp;
		private boolean dataReady;

		public ChannelData() {
			channel = null;
			active = false;
			dataReady = false;
		}
		
		public boolean isDataReady() {
			return dataReady;
		}
		
		public boolean isActive() {
			return active;
		}

		public ChannelEntry getChannelEntry() {
			return channel;
		}

		public DataPoint getDataPoint() {
			return entry;
		}
		
		public Object getCallerData() {
			return callerData;
		}

		public void setCallerData(Object cd) {
			callerData = cd;
		}

		/**
		 * An iterator error is handled like the end of data: the channel becomes inactive and is
		 * never ready again.
		 */
		private void nextEntry() {
			if (active) {
				try {
					boolean rc = (iterator.next(entry) != null);
					if (rc) {
						// Timestamps are compared as scaled, rounded longs, so points within one
						// rounding step count as simultaneous. With precision 2, timestamps 1.001
						// and 1.004 both give 100.
						scaledTimestamp = Math.round(entry.getTimestamp() * precisionMultiplier);
					} else {
						active = false;
						dataReady = false;
					}
				} catch (IOException e) {
					active = false;
					dataReady = false;
				}
			}
		}

	}
	
	private double precisionMultiplier;
	private ChannelData[] channels = new ChannelData[0];

	public ParallelQueryManager(int precision) {
		// Precision p is the number of decimal places, so 3 gives 1000 and 0 gives 1.
		precisionMultiplier = Math.pow(10, precision);
	}
	
	/**
	 * The array grows by one on each call, and a channel with a null entry or an empty iterator is
	 * still added, inactive, so channel indexes always follow the order of the calls.
	 */
	void addChannel(ChannelEntry channel, Object callerData, DataIterator dataIterator, DataPoint storage) {
		ChannelData cd = new ChannelData();
		
		channels = Arrays.copyOf(channels, channels.length + 1);
		channels[channels.length - 1] = cd;
		cd.channel = channel;
		cd.callerData = callerData;
		
		// Both conditions are always evaluated
		if (channel == null | !dataIterator.hasNext()) {
			return;
		}
		
		cd.entry = storage;
		cd.iterator = dataIterator;
		cd.active = dataIterator.hasNext();

		// Loads the first point so the channel can take part in the first getNextTimestamp.
		cd.nextEntry();
	}
	
	void close() {
		if (channels.length > 0) {
			for (int i = 0; i < channels.length; i++) {
				if (channels[i].iterator != null) {
					channels[i].iterator.close();
				}
			}
		
			// Emptying the array makes a second close do nothing.
			channels = new ChannelData[0];
		}
	}
	
	ChannelData[] getChannelData() {
		return channels;
	}
	
	double getNextTimestamp() {
		double ts = 0;
		// -1 means no active channel has been seen yet.
		long minScaledTimestamp = -1;
		int i;
		
		for (i = 0; i < channels.length; i++) {
			ChannelData cd = channels[i];
			
			// Only channels used by the previous call move forward. If A holds 1.00 and 2.00 and B
			// holds 2.00, the first call returns 1.00 with only A ready. The second moves A to
			// 2.00 and leaves B, so both are ready at scaled 200.
			if (cd.dataReady) {
				cd.nextEntry();
			}
			
			if (cd.active && ((minScaledTimestamp == -1) || (minScaledTimestamp > cd.scaledTimestamp))) {
				minScaledTimestamp = cd.scaledTimestamp;
				ts = cd.entry.getTimestamp();
			}
		}

		// No more data left
		if (minScaledTimestamp == -1) {
			return 0;
		}
		
		// Flag channels that should be marked data ready.
		for (i = 0; i < channels.length; i++) {
			ChannelData cd = channels[i];
			// Inactive channels are always cleared, so an exhausted channel is never reported
			// ready.
			cd.dataReady = cd.active && minScaledTimestamp == cd.scaledTimestamp;
		}
		
		return ts;
	}
	
}
