/*
 * Writes a string channel as CSV rows of timestamp and the text from the model's t field, below an
 * x,t column header row. The base class writes the metadata line before that row and closes the
 * file on stop.
 */
package com.qualcomm.spv.fetcher.capture.csv.writer;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.capture.csv.CSVFileWriter;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.io.IOException;
import java.util.Map;

public class StringWriter extends CSVFileWriter {

  @Override
  public void onEntry( ChannelEntry entry, double timeStamp, Map<String, Object> model ) {
    try {
      csvWriter.writeField( timeStamp, getTimeStampPrecision() );
      // Text is taken from key t, not y as in the numeric writers. A conversion failure is logged
      // and capture continues.
      csvWriter.writeField( JsonObjectModel.stringValue( model.get("t") ) );      
      csvWriter.writeNewLine();
    } catch (IOException e) {
      // Shouldn't happen
      logger.error( "Failed to write CSV data", e );
    } catch (JsonTypeException e) {
      // Shouldn't happen
      logger.error( "Failed to convert JSON data", e );
    }
  }
  
  @Override
  public void onStart( ChannelEntry entry, double startTime ) throws FetcherException {
    logger.trace("onStart({} #{})", entry.getId(), entry.getIndex());
    // Super must run first so that csvWriter exists before the column row is written.
    super.onStart( entry, startTime );
    try{
      csvWriter.writeField( "x" );
      csvWriter.writeField( "t" );
      csvWriter.writeNewLine();
    } catch (IOException e) {
      e.printStackTrace();
      throw new FetcherException("Error writing CSV headers: " + e.getMessage());
    }
  }  
}
