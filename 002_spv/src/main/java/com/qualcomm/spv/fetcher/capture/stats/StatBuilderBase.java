/*
 * Keeps a running sum, min, max and count of the values its subclasses pass to addStatValue.
 * onStart resets all four, and the mean is sum divided by count.
 */
package com.qualcomm.spv.fetcher.capture.stats;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

/**
 * This class accumulates value data and computes min, max, mean and count stats.
 */
public abstract class StatBuilderBase implements StatBuilder {

  @Override
  public void onStart( ChannelEntry entry, double startTime ) throws FetcherException {
    sum = 0.0;
    min = 0.0;
    max = 0.0;
    count = 0;
  }

  @Override
  public void onStop( ChannelEntry entry ) {
  }

  @Override
  public double getMaxValue(){
    return max;
  }

  @Override
  public double getMinValue(){
    return min;
  }

  @Override
  public double getMeanValue(){
    // With zero samples this gives 0.0 instead of dividing by zero.
    return count > 0 ? (sum / count) : 0.0;
  }

  @Override
  public long getSampleCount(){
    return count;
  }

  @Override
  public boolean hasMathStats(){ return true; }

  protected void addStatValue(double value){
    // The first value seeds sum, min and max. For example, values 3, 1 and 5 leave min 1, max 5
    // and sum 9, so the mean is 3.
    if( count++ == 0 ){
      sum = value;
      max = value;
      min = value;
      return;
    }
    // An else is enough here: once seeded, a value below min cannot also be above max.
    if( min > value ){
      min = value;
    } else if( max < value ){
      max = value;
    }
    sum += value;
  }

  private double sum = 0.0;
  private double min = 0.0;
  private double max = 0.0;
  private long count = 0;

}
