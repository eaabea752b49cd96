/*
 * Counts samples without computing value statistics. It reports 0.0 for min, mean and max, and
 * returns false from hasMathStats, unlike the numeric builders.
 */
package com.qualcomm.spv.fetcher.capture.stats;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.util.Map;

/**
 * This stat builder only counts samples.
 */
public class StatBuilderNoMath implements StatBuilder {

  @Override
  public void onStart( ChannelEntry entry, double startTime ) throws FetcherException {
    // The count is reset here, so each run starts from zero.
    count = 0;
  }

  @Override
  public void onEntry( ChannelEntry entry, double timeStamp, Map<String, Object> model ) throws FetcherException {
    // Each entry is counted, whatever its model holds.
    count++;
  }

  @Override
  public void onStop( ChannelEntry entry ) {
  }

  @Override
  public double getMaxValue(){
    return 0.0;
  }

  @Override
  public double getMinValue(){
    return 0.0;
  }

  @Override
  public double getMeanValue(){
    return 0.0;
  }

  @Override
  public long getSampleCount(){
    return count;
  }
  
  @Override
  public boolean hasMathStats(){ return false; }
 

  private long count = 0;
}
