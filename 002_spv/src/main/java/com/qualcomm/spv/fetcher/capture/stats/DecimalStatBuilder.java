package com.qualcomm.spv.fetcher.capture.stats;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.util.Map;

/**
 * Integer value stat builder class.
 * This class converts long values to double for its internal statistics implementation.
 */
public class DecimalStatBuilder extends StatBuilderBase {
  
  /**
   * Long values are cast to double. Above 2^53 they round, so 2^53+1 is counted as 2^53.
   */
  @Override
  public void onEntry( ChannelEntry entry, double timeStamp, Map<String, Object> model ) throws FetcherException {
    try {
      long value = JsonObjectModel.longValue( model.get("y") );
      addStatValue((double)value); 
    } catch (JsonTypeException e) {
      // Shouldn't happen, ignore.
    }
  }
  
}
