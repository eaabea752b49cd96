/*
 * Picks a stat builder by buffer type. double gives double stats, long and binary give integer
 * stats, and any other type only counts samples.
 */
package com.qualcomm.spv.fetcher.capture.stats;

public class StatBuilderFactory {
  
  public static StatBuilder getStatBuilder( String bufferType ){
    if( bufferType.equals("double") ){
      return new DoubleStatBuilder();
    } else if( bufferType.equals("long")) {
      return new DecimalStatBuilder();
    } else if( bufferType.equals("binary")) {
      return new DecimalStatBuilder();
    }
    return new StatBuilderNoMath();    
  }
  
}
