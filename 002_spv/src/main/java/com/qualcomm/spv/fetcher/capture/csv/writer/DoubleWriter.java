/*
 * Writes a double channel as CSV rows of timestamp and value, below an x,y column header row. The
 * value is read from the model's y field and formatted with the entry's data precision.
 */
package com.qualcomm.spv.fetcher.capture.csv.writer;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.capture.csv.CSVFileWriter;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.io.IOException;
import java.util.Map;

/**
 * Write double type to a CSV file. 
 * The message object must contain the "y" field.
 */
public class DoubleWriter extends CSVFileWriter {

  @Override
  public void onEntry( ChannelEntry entry, double timeStamp, Map<String, Object> model ) {
    try {
      // A write or conversion failure is logged and not rethrown, so capture goes on with the next
      // entry.
      csvWriter.writeField( timeStamp, getTimeStampPrecision() );
      csvWriter.writeField( JsonObjectModel.doubleValue( model.get("y") ), entry.getDataPrecision() );
      csvWriter.writeNewLine();
    } catch (IOException e) {
      logger.error( "Failed to write CSV data", e );
    } catch (JsonTypeException e) {
      logger.error( "Failed to convert JSON data", e );
    }
  }
  
  @Override
  public void onStart( ChannelEntry entry, double startTime ) throws FetcherException {
    logger.trace("onStart({} #{})", entry.getId(), entry.getIndex());
    // The base class opens the file and writes the metadata line first, so this column row becomes
    // the file's second line.
    super.onStart( entry, startTime );
    try{
      csvWriter.writeField( "x" );
      csvWriter.writeField( "y" );
      csvWriter.writeNewLine();
    } catch (IOException e) {
      e.printStackTrace();
      throw new FetcherException("Error writing CSV headers: " + e.getMessage());
    }
  }

  
}
