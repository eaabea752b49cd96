/*
 * Base for per-channel CSV writers. onStart opens the file named by fileName and writes a first
 * line of channel metadata; subclasses then add their column header row and write one row per
 * onEntry call. onStop closes the file. fileName and timestamp precision must be set before
 * onStart.
 */
package com.qualcomm.spv.fetcher.capture.csv;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.FetcherConstants;
import com.qualcomm.spv.fetcher.capture.ChannelDataListener;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.io.FileWriter;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class CSVFileWriter implements ChannelDataListener {

  /**
   * This base class provides onStart() and onStop() to open and close the CSV file and to write the header.
   */
  @Override
  public void onStart( ChannelEntry entry, double startTime ) throws FetcherException {
    logger.trace("onStart({} #{})", entry.getId(), entry.getIndex());
    // Header fields in order are channel id, function, buffer type, start time at the configured
    // precision, and name. A failure to open or write becomes a FetcherException.
    try {
      csvWriter = new CSVWriter( new FileWriter( fileName ));
      csvWriter.writeField( entry.getId() );
      csvWriter.writeField( entry.getFunction() );
      csvWriter.writeField( entry.getBufferType() );
      csvWriter.writeField( startTime, timeStampPrecision );
      csvWriter.writeField( entry.getName() );
      csvWriter.writeNewLine();
    } catch (IOException e) {
      logger.error("Error writing CSV headers");
      throw new FetcherException("Error writing CSV headers: " + e.getMessage());
    }
  }
  
  @Override
  public void onStop( ChannelEntry entry ){
    logger.trace("onStop({} #{})", entry.getId(), entry.getIndex());
    try{
      // csvWriter stays null when onStart never opened a file, so a stop without a start does
      // nothing. A close failure is printed, not thrown.
      if( csvWriter != null ){
        csvWriter.close();
      }
    }catch(IOException e){
      e.printStackTrace();
    }    
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getFileName() {
    return fileName;
  }

  public void setTimeStampPrecision(int timeStampPrecision) {
    this.timeStampPrecision  = timeStampPrecision;
  }

  public int getTimeStampPrecision() {
    return timeStampPrecision;
  }
  
  protected CSVWriter csvWriter = null;
  protected String fileName = null;
  protected Logger logger = LoggerFactory.getLogger( CSVFileWriter.class );
  private int timeStampPrecision = FetcherConstants.DEFAULT_TIMESTAMP_PRECISION;  
}
