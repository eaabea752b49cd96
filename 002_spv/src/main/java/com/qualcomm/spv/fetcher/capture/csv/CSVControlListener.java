/*
 * Sets up CSV capture for a run. On start it creates the run's output directory under path. It
 * then picks a writer for each channel entry by the entry's buffer type and registers that writer
 * as the entry's data listener, keyed by this listener. The writers then get the entry's start,
 * data and stop callbacks and write one CSV file per channel. On stop, each entry drops the
 * listeners registered under this object. Path and timestamp precision are copied into writers
 * only in onStart, so set them before it.
 */
package com.qualcomm.spv.fetcher.capture.csv;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.FetcherConstants;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.capture.ChannelControlListener;
import com.qualcomm.spv.fetcher.capture.csv.writer.DoubleWriter;
import com.qualcomm.spv.fetcher.capture.csv.writer.LongWriter;
import com.qualcomm.spv.fetcher.capture.csv.writer.MarkerWriter;
import com.qualcomm.spv.fetcher.capture.csv.writer.StringWriter;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;
import com.qualcomm.spv.fetcher.util.PathGenerator;

import java.util.ArrayList;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSVControlListener implements ChannelControlListener {
  
  public CSVControlListener(){    
  }

  /**
   * Initializations before startTime.
   * @param runInfo Arguments that triggered this start
   * @throws FetcherException Failed to complete action.
   */
  @Override
  public synchronized void onStart( RunInfo runInfo )
    throws FetcherException {
    logger.trace("onStart()");
    // Cleared so that getWriters reflects only the most recent run.
    writers.clear();
    PathGenerator.mkdirs( path + "/" + PathGenerator.getRunInfoDirectory( runInfo ) );    
    
    for( ChannelEntry entry : runInfo.getEntryList() ){
      CSVFileWriter writer = null;
      // Buffer types other than double, long, binary, marker and string get no writer, and that
      // entry is left without a CSV listener.
      if( entry.getBufferType().equals("double") ){
        writer = new DoubleWriter();
      } else if( entry.getBufferType().equals("long") || entry.getBufferType().equals("binary") ){
        writer = new LongWriter();
      } else if( entry.getBufferType().equals("marker") ){
        writer = new MarkerWriter();
      } else if( entry.getBufferType().equals("string") ){
        writer = new StringWriter();
      }
      if( writer != null ){
        writer.setTimeStampPrecision( timeStampPrecision );
        // Precision and file name must be in place before the writer's own onStart runs, since
        // that call opens this file and writes the start time with this precision.
        writer.setFileName(path + "/" + PathGenerator.getChannelEntryCSVPath( runInfo, entry ) );        
        // Passing this as the reference lets onStop remove, with one call per entry, every writer
        // added here.
        entry.addDataListener( this, writer );
        writers.add( writer );
        logger.trace("Assigning Writer: {} {} {}", entry.getId(), entry.getBufferType(), writer.getFileName() );
      }
    }
  }
  
  /**
   * Cleanup at stop time.
   * @param runInfo Arguments of the stopped run.
   */
  @Override
  public synchronized void onStop( RunInfo runInfo ){
    logger.trace("onStop()");
    for( ChannelEntry entry : runInfo.getEntryList() ){
      entry.removeDataListenerByReferenceId( this );
    }
  }
  
  public void setPath(String path){
    this.path = path;
  }
  public String getPath(){
    return path;
  }

  public void setTimeStampPrecision(int timeStampPrecision) {
    this.timeStampPrecision = timeStampPrecision;
  }

  public int getTimeStampPrecision() {
    return timeStampPrecision;
  }

  public Iterator<CSVFileWriter> getWriters() {
    return writers.iterator();
  }

  @Override
  public void onQuery(RunInfo runInfo) throws FetcherException {
  }
  
  public static final String CHANNELS_FILENAME = "channels.json";
  
  protected Logger logger = LoggerFactory.getLogger( CSVControlListener.class );
  protected String path = ".";  
  private int timeStampPrecision = FetcherConstants.DEFAULT_TIMESTAMP_PRECISION;  
  protected ArrayList<CSVFileWriter> writers = new ArrayList<CSVFileWriter>();
}
