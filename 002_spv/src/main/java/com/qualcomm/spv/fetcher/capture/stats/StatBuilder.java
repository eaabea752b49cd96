package com.qualcomm.spv.fetcher.capture.stats;

import com.qualcomm.spv.fetcher.capture.ChannelDataListener;

/**
 * Interface for all stat builder classes that compute min, max, mean and sample count stats.
 */
public interface StatBuilder extends ChannelDataListener {

  /**
   * When hasMathStats is false, max, min and mean are placeholders of 0.0; only the sample count
   * is real.
   */
  double getMaxValue();

  double getMinValue();

  double getMeanValue();

  long getSampleCount();

  boolean hasMathStats();

}
