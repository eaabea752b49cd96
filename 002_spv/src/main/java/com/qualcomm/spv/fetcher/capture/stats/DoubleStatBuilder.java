package com.qualcomm.spv.fetcher.capture.stats;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.util.Map;

/**
 * This class accumulates value data and computes min, max, mean and count stats.
 */
public class DoubleStatBuilder extends StatBuilderBase {
    
  /**
   * A "y" value that fails to convert is skipped and not added to the stats.
   */
  @Override
  public void onEntry( ChannelEntry entry, double timeStamp, Map<String, Object> model ) throws FetcherException {
    try {
      double value = JsonObjectModel.doubleValue( model.get("y") );
      addStatValue( value ); 
    } catch (JsonTypeException e) {
      // Shouldn't happen, ignore.
    } 
  }
  
}
