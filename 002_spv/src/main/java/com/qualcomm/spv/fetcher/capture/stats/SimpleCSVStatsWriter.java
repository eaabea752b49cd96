/*
 * Writes a summary CSV: one header row, then one row for each channel entry of every run in the
 * list. Each row gives count, rate, min, mean and max, units, function, source location, the
 * channel's CSV path and the run's time conversion terms. setup must be called before run, because
 * run reads the list and file name it stores. As a Runnable, run logs failures instead of throwing
 * them.
 */
package com.qualcomm.spv.fetcher.capture.stats;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.ChannelEntryList;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.util.PathGenerator;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Primitive statistics CSV writer class. 
 */
public class SimpleCSVStatsWriter implements Runnable {
  
  public void setup( RunInfoList runInfoList, String file ){
    this.file = file;
    this.runInfoList = runInfoList;
  }
  
  @Override
  public void run() {
    // One duration for the whole list is used for the sample rate of every run's entries.
    double duration = runInfoList.getDuration();
    CSVWriter csvWriter = null;
    try {
      FileWriter outputFileWriter = new FileWriter( file );
      csvWriter = new CSVWriter( new BufferedWriter( outputFileWriter ));      
      csvWriter.writeField("Channel ID");
      csvWriter.writeField("Channel Name");
      csvWriter.writeField("Sample Count");
      csvWriter.writeField("SPS");
      csvWriter.writeField("Min");
      csvWriter.writeField("Mean");
      csvWriter.writeField("Max");
      csvWriter.writeField("Units");
      csvWriter.writeField("Function");
      csvWriter.writeField("Source");
      csvWriter.writeField("Path");
      csvWriter.writeField("Time Skew");
      csvWriter.writeField("Time Offset");
      csvWriter.writeField("Time Base");        
      csvWriter.writeNewLine();
      for( int riIdx = 0; riIdx < runInfoList.size(); riIdx++ ){
        RunInfo runInfo = runInfoList.get( riIdx );
        ChannelEntryList entryList = runInfo.getEntryList();
        for( int i=0; i < entryList.size(); i++){
          ChannelEntry entry = entryList.get( i );          
          csvWriter.writeField( entry.getId() );
          csvWriter.writeField( entry.getName() );
          csvWriter.writeField( entry.getEntryCount() );
          // Rate is the entry count divided by duration, rounded; for example, 2500 entries over a
          // duration of 10.0 give 250. Durations below 1.0 write 0 instead of a large or infinite
          // rate.
          if( duration >= 1.0 ){
            csvWriter.writeField( Math.round( entry.getEntryCount() / duration ) );          
          } else {
            csvWriter.writeField( 0 );
          }
          // Min, mean and max are written with 9 decimal digits of precision.
          csvWriter.writeField( entry.getMinValue(), 9 );
          csvWriter.writeField( entry.getMeanValue(), 9 );
          csvWriter.writeField( entry.getMaxValue(), 9 );
          csvWriter.writeField( entry.getUnits() );
          csvWriter.writeField( entry.getFunction() );
          csvWriter.writeField( runInfo.getLocation() );
          csvWriter.writeField( PathGenerator.getChannelEntryCSVPath( runInfo,  entry ) );                    
          // Coefficient 1 goes out as skew, coefficient 0 as offset and baseX as time base, in
          // line with the last three header columns.
          csvWriter.writeField( runInfo.getTimeConversionFormula().getCoefficient( 1 ), 9 );
          csvWriter.writeField( runInfo.getTimeConversionFormula().getCoefficient( 0 ), 9 );
          csvWriter.writeField( runInfo.getTimeConversionFormula().getBaseX(), 9 );
          csvWriter.writeNewLine();
        }          
      }
    } catch (IOException e1) {
      logger.warn("Failed to write output file " + file, e1);
    }    
    // Close runs in its own try, so the file is still closed after a write failure above.
    try{
      if( csvWriter != null ){
        csvWriter.close(); 
      }
    } catch( IOException e ){
      // The rows still buffered are lost.
      logger.warn("Failed to write output file " + file, e);
    }
  }

  private Logger logger = LoggerFactory.getLogger( SimpleCSVStatsWriter.class ); 
  private RunInfoList runInfoList;
  private String file;

}
