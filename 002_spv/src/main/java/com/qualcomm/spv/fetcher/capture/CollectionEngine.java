/*
 * Drives periodic data collection through a QuICStat client. start() resets per-channel state,
 * opens a session, configures the channels, starts the remote run and schedules a single-threaded
 * timer. Each tick runs fetchData(), which builds one query per channel from that channel's last
 * timestamp, forwards only newer samples to the entry's data listeners and then notifies the
 * control listeners. After a successful fetch, fetchTimestamp() adds one hello round-trip sample
 * to a linear approximator that relates remote and local time. The task reschedules itself only
 * after a successful fetch, and stop() ends the run with a final fetch, extra clock samples and
 * onStop callbacks.
 */
package com.qualcomm.spv.fetcher.capture;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.common.statistics.LinearApproximator;
import com.qualcomm.spv.common.statistics.Polynomial;
import com.qualcomm.spv.common.time.SuperTime;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.ChannelEntryList;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;
import com.qualcomm.spv.fetcher.exceptions.SequenceException;
import com.qualcomm.spv.fetcher.exceptions.UnknownServerAddressException;
import com.qualcomm.spv.quicstat.Client;
import com.qualcomm.spv.quicstat.exceptions.QuICStatException;
import com.qualcomm.spv.quicstat.exceptions.UnknownServerException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CollectionEngine {

	/**
	 * Step (100 microseconds) to which timestamps are floored before they are
	 * used in a query. A new request starts one step after the last received
	 * timestamp.
	 */
	public static final double MINIMUM_TIMESTAMP_INCREMENT = 0.0001;
	
	/**
	 * Milliseconds to sleep after stopping the collection when not waiting for post-stop data.
	 */
	public static final int AFTER_STOP_WAIT_TIME = 1000; // one second
	
	
	/**
	 * Creates an engine that collects into the given run info structure.
	 * @param runInfo
	 */
	public CollectionEngine(RunInfo runInfo) {
		this.runInfo = runInfo;
	}
	
	
	/**
	 * Runs one fetch cycle and reschedules itself on the same executor after timerDelay ms. If
	 * fetchData returns false (engine stopped, request or protocol failure, or listener
	 * exception), no new tick is scheduled and polling stays off until the next start.
	 */
	private class CollectionTimer extends TimerTask {
		public void run() {		
			if(fetchData()) {	
				// The result of the clock sample is ignored, so a failed hello does not stop
				// polling.
				fetchTimestamp();
				executor.schedule(this, timerDelay, TimeUnit.MILLISECONDS);	
			} 
		}
	}
	
	/**
	 * Takes one round trip with hello and records the target's midpoint between its receive and
	 * transmit times, paired with the local midpoint between send and receive. Returns false when
	 * the engine is stopped or the request or its parsing fails, which also ends the top-up loop
	 * in localStop.
	 */
	private synchronized boolean fetchTimestamp() {
		
		// If we have stopped, then bail.
		//
		if(client == null )
		{
			return false;
		}
		
		try {
			// try an hello.  
			//
			double sendTime = superTime.getTime();
			Map<String, Object> result = client.hello();
			double recvTime = superTime.getTime();
			
					
			// get the remote times
			//
			double targetRecvTime = JsonObjectModel.doubleValue(result.get("recvTime"));
			double targetXmitTime = JsonObjectModel.doubleValue(result.get("xmitTime"));
	
			// add sample.
			//
			linearApproximator.addSample((targetRecvTime+targetXmitTime)/2.0, (recvTime+sendTime)/2.0 );
			return true;
		} catch (QuICStatException e) {
			logger.warn("Hello request failed", e);
			return false;
		} catch (JsonTypeException e) {
			logger.warn("Hello request parsing failed", e);
			return false;
		}
	}
	
	/**
	 * Query the server for new data on all channels and pass it to the listeners.
	 */
	private synchronized boolean fetchData() {	
		long fetchEndTime=0;
		long fetchStartTime=0;
		long queryEndTime=0;
		long queryStartTime=0;
		long sampleCount=0;
		// Timings are measured only while debug logging is on, but the summary is logged at info
		// level.
		boolean getTimes = logger.isDebugEnabled();
		
		if(client == null ) {
			return false;
		}
		
		if(getTimes) {
			fetchStartTime = superTime.getNanoClock();
		}
		
		ChannelEntryList entries = runInfo.getEntryList();
		
		// get current time (running clock) in seconds
		//
		double currentRunTime = normalizeTimestamp(superTime.getTime(superTime.getNanoClock()) - superTime.getTime(localStartTime));
		logger.trace("fetchData() {}",currentRunTime);
		
		
		// Update the query objects
		//
		for(int i = 0; i < channels.size(); i ++) {
			Client.ChannelQuery query = channels.get(i);
			double timestamp = entries.get(i).getLastTimestamp();
			// A channel that has data resumes one step after its last timestamp, and a channel
			// still at 0 starts at the run start. Example: startTimeAdjusted 100.0, last timestamp
			// 100.5, run time 2.0 and targetSize 10 give a start of about 100.5001, a duration of
			// about 1.4999 and a target of 15.
			query.startTime = (timestamp > 0.0) ? normalizeTimestamp(timestamp+MINIMUM_TIMESTAMP_INCREMENT) : startTimeAdjusted;			
			query.duration = currentRunTime - (query.startTime - startTimeAdjusted);
			// targetSize is scaled as samples per second of window.
			query.targetSize = (int) Math.round(query.duration * targetSize);			
		}
		
		
		// Fetch from the server
		//
		Map<String, Object> result;
		try {
			if(getTimes) {
				queryStartTime = superTime.getNanoClock();
			}
			result = client.data(channels);
			if(getTimes) {
				queryEndTime = superTime.getNanoClock();
			}
			logStatusErrors(logger,result);
		} catch (QuICStatException e) {
			logger.warn("Data request failed", e);
			return false;
		}

		// Check basic result structure.
		//
		if(!result.get("status").equals("ok")) {
			logger.warn("Received error status from QuICStat for data query");
			return false;
		}
		
		
		// Get the list of returned entries
		//
		ArrayList<Object> dataEntries;
		try {
			dataEntries = JsonObjectModel.arrayValue(result.get("entries"));
		} catch (JsonTypeException e) {
			logger.warn("Protocol error: no entries array returned in data query.");
			return false;
		}
		
		
		// Check number of returned entries.
		//
		if(dataEntries.size() != entries.size() ) {
			logger.warn("Protocol error: array size mismatch: expected "
					+ entries.size() + ", got " + dataEntries.size());
			return false;
		}
		
		
		// Process all returned data
		//
		for(int i = 0; i < entries.size(); i++) {
			ChannelEntry entry = entries.get(i);
			int count = 0;
			
			// Try to parse the data as expected
			//
			try {
				
				// Get the returned array
				//
				ArrayList<Object> entryData = JsonObjectModel.arrayValue(dataEntries.get(i));
				
				// An empty block leaves the last timestamp unchanged, so the next query resumes
				// from the same point.
				if(entryData.size()==0) {
					continue;
				}
				
				// get the timestamp of the last entry in the block
				//
				Map<String, Object> lastObject = JsonObjectModel.objectValue(entryData.get(entryData.size()-1));	
				// The old value is kept as the filter threshold, and the block's final element
				// becomes the new resume point.
				double lastTimeStamp = entry.getLastTimestamp();
				entry.setLastTimestamp(JsonObjectModel.doubleValue(lastObject.get("x")));
				
				// process all the entries, Extract the data and add to the end.
				//
				for(int j = 0; j < entryData.size(); j ++) {
					Map<String, Object> value = JsonObjectModel.objectValue(entryData.get(j));
					// A missing x reads as 0.0, which never passes the newer-than check while the
					// threshold is 0 or more.
					double timeStamp = JsonObjectModel.doubleValue(value.get("x"),0.0);
					
					// only pass on samples newer than the previous fetch
					//  
					if(timeStamp > lastTimeStamp) {
						count ++;
						Iterator<ChannelDataListener> entryListenerIterator = entry.getDataListeners();
						while(entryListenerIterator.hasNext()) {
							ChannelDataListener listener = entryListenerIterator.next();
							// Listeners get the time relative to the floored run start, not the
							// absolute server time.
							listener.onEntry(entry, timeStamp - startTimeAdjusted, JsonObjectModel.objectValue(entryData.get(j)));							
						}
					}
				}
				
				runInfo.incrSampleCount(count);
				sampleCount += count;
				
			} catch (JsonTypeException e) {
				logger.warn("Protocol error: bad data types in entries array returned from data query.",e);
				return false;
			} catch (FetcherException e) {
				logger.warn("DataListener execption: processing data entry: ",e);
				return false;
			}
		}
		
		// Control listeners run once per tick, after all channel data is delivered. The first
		// exception ends the tick and polling.
		Iterator<ChannelControlListener> listenerIterator = listeners.iterator();
		while(listenerIterator.hasNext()) {
			try {
				listenerIterator.next().onQuery(this.runInfo);				
			} catch (FetcherException e) {
				logger.warn("ControlListener execption: processing query event: ", e);
				return false;
			}
		}
				
		if(getTimes) {
			fetchEndTime = superTime.getNanoClock();
			logger.info("Fetching times: fetch {} ns, query {} ns, samples {}", 
					fetchEndTime - fetchStartTime, 
					queryEndTime - queryStartTime,
					sampleCount);
		}
		
		// all done
		return true;
	}

	public void setControlListeners(Set<ChannelControlListener> listeners)
	{
		this.listeners = listeners;
	}

	/**
	 * Get the channel list from the server.
	 */
	public ArrayList<Object> getChannelListFromServer(Client client) throws FetcherException{
		try {
			Map<String, Object> result;
			result = client.startSession(false);
			logStatusErrors(logger,result);
			if(!result.get("status").equals("ok")) {
				logger.warn("Received error status from QuICStat for data startSession");
				throw new FetcherException("Failed to create session");
			}
			result = client.channelList(false);
			logStatusErrors(logger,result);
			if(!result.get("status").equals("ok")) {
				logger.warn("Received error status from QuICStat when getting channel list");
				throw new FetcherException("Failed to configure channels");
			}
			return JsonObjectModel.arrayValue(result.get("entries"));
		} catch (UnknownServerException e1) {
			logger.error("Failed to get channel list", e1);
			throw new UnknownServerAddressException("Failed to get channel list: " + e1.getMessage());
		} catch (QuICStatException e1) {
			logger.error("Failed to get channel list", e1);
			throw new FetcherException("Failed to get channel list: " + e1.getMessage());
		} catch (JsonTypeException e) {
			logger.error("Failed to get channel list due to bad response from server.");
			throw new FetcherException("Failed to get channel list due to bad response from server.");
		}
	}
	
	/**
	 * are we running.
	 */
	public boolean isRunning() {
		return started;
	}

	/**
	 * The order of steps matters. started is cleared and the executor shut down first so no tick
	 * is rescheduled. Then the server is told to stop, a final fetch takes what remains, and extra
	 * hello samples fill the clock fit before listeners learn the run ended. A server stop failure
	 * is only logged.
	 */
	private void localStop(boolean doOneLastFetch, boolean waitForPostStopData) throws FetcherException{
		
		ChannelEntryList entries = runInfo.getEntryList();
		
		logger.trace("localStop()");
		
		if(!isRunning()) {
			return;
		}
		
		
		started = false;
		FetcherException lastException = null;
		 
		// Shutdown the executor
		executor.shutdownNow();
		
		
		// try to stop the collection
		//
		try {
			Map<String, Object> result = client.stop();			
			logStatusErrors(logger,result);
		} catch (QuICStatException e1) {
			logger.warn("QuICStat failed to stop collection", e1);
		}
		
		// When not waiting for post-stop data, a fixed one-second pause is taken instead. stop()
		// passes true, so it skips this pause.
		if(!waitForPostStopData) {
			try {
				Thread.sleep(AFTER_STOP_WAIT_TIME);
			} catch (InterruptedException e) {
			}
		}
		
		
		// If we want to get the one last fetch, then do so.
		//
		if(doOneLastFetch) {
			// The client is still set here, so this fetch runs normally, and its result is
			// ignored.
			fetchData();
		} 
			
		
		// ensure we are at the max sample count, 
		// this will do a few more timestamp fetches.
		//
		while(  linearApproximator.getTotalSampleCount() < LinearApproximator.RECOMMENDED_MIN_SAMPLES && fetchTimestamp()) {
		}
		
		// Every data listener gets onStop even if an earlier one threw. Only the last exception is
		// rethrown, after the client is released.
		for(int i = 0; i < entries.size(); i++) {
			ChannelEntry entry = entries.get(i);
			Iterator<ChannelDataListener> dataIterator = entry.getDataListeners();
			while(dataIterator.hasNext()) {
				ChannelDataListener dataListener = dataIterator.next();
				try {
					dataListener.onStop(entry);
				} catch (FetcherException e) {
					logger.error("Exception on stop.", e);
					lastException = e;
				}
			}			
		}
		
		entries = null;
		// Clearing the client makes later fetchData and fetchTimestamp calls return false at once.
		client = null;
		
		if(lastException != null) {
			throw lastException;
		}
	}
	
	/**
	 * Floors to a multiple of 0.0001 s, so 12.34567 becomes about 12.3456. A negative value floors
	 * away from zero, so -0.00005 becomes -0.0001.
	 */
	public final double normalizeTimestamp(double time)  {
		return Math.floor(time/MINIMUM_TIMESTAMP_INCREMENT) * MINIMUM_TIMESTAMP_INCREMENT;
	}
	
	/**
	 * Start the collection.
	 * @param client
	 * @param frequencyMS
	 */
	public synchronized void start(Client client, int frequencyMS, int targetSize) throws FetcherException {
		// frequencyMS is the delay between ticks, and a non-positive targetSize is raised to 1.
		// Calling this while running throws SequenceException.
		logger.trace("start()");
		
		if(isRunning()) {
			throw new SequenceException("Already running.");
		}
		
		// The clock fit restarts for each run, so samples from an earlier run do not affect it.
		linearApproximator.reset();
		
		ChannelEntryList entries = runInfo.getEntryList();
		
		// create the channel queries array.
		this.targetSize = targetSize <= 0 ? 1 : targetSize;
	
		channels.clear();
		for(int i = 0; i < entries.size(); i++) {
			ChannelEntry entry = entries.get(i);
			// Zero last timestamps make each channel's first query start at startTimeAdjusted.
			entry.setLastTimestamp(0.0);
			entry.setEntryCount(0);
			Client.ChannelQuery query = client.new ChannelQuery(entry.getId());
			query.function = entry.getFunction();
			channels.add(query);
		}
		

		// start collecting		
		localStartTime = superTime.getNanoClock();
		runInfo.setSampleCount(0);
		
		// Session, channel configuration and start must succeed in this order. Any failure throws
		// before client and started are set, so the engine stays stopped.
		try {
			Map<String, Object> result;
			result = client.startSession(true);
			logStatusErrors(logger,result);
			if(!result.get("status").equals("ok")) {
				logger.warn("Received error status from QuICStat for data startSession");
				throw new FetcherException("Failed to create session");
			}
			result = client.configChannel2(channels);
			logStatusErrors(logger,result);
			if(!result.get("status").equals("ok")) {
				logger.warn("Received error status from QuICStat for channel configuration");
				throw new FetcherException("Failed to configure channels");
			}
			result = client.start();
			logStatusErrors(logger,result);
			if(!result.get("status").equals("ok")) {
				logger.warn("Received error status from QuICStat for start");
				throw new FetcherException("Failed to start collection");
				
			}

			// A missing startTime falls back to 0.0. The floored value is the origin for query
			// windows and listener times, while the raw value goes to runInfo.
			startTime = JsonObjectModel.doubleValue(result.get("startTime"), 0.0);
			startTimeAdjusted = normalizeTimestamp( startTime );
			runInfo.setStartTime(startTime);
			
		} catch (UnknownServerException e1) {
			logger.error("QuICStat failed to start collection", e1);
			throw new UnknownServerAddressException("QuICStat failed to start collection: " + e1.getMessage());
		} catch (QuICStatException e1) {
			logger.error("QuICStat failed to start collection", e1);
			throw new FetcherException("Failed to start collection: " + e1.getMessage());
		} 
		
		// Call the start callbacks
		//
		for(int i = 0; i < entries.size(); i++) {
			ChannelEntry entry = entries.get(i);
			logger.trace("start: setup entry {}",entry.getId());
			Iterator<ChannelDataListener> dataIterator = entry.getDataListeners();
			while(dataIterator.hasNext()) {
				ChannelDataListener dataListener = dataIterator.next();
				try {
					dataListener.onStart(entry, startTimeAdjusted);
				} catch (FetcherException e) {
					logger.error("Exception on start.", e);
					// If any onStart throws, the remote collection is stopped with its errors
					// ignored, and the engine stays not started. Listeners that already got
					// onStart receive no onStop.
					try { client.stop(); } catch (QuICStatException e2) {}	
					throw (e);
				}
			}			
		}
		
		// setup everything else
		//
		this.client = client;
		started = true;
		timerDelay = frequencyMS;
		// A stop shuts the executor down, so a later start gets a new one.
		if(executor.isShutdown()) {
			executor = new ScheduledThreadPoolExecutor(1);
		}
		// The first tick comes after one full delay, not immediately.
		executor.schedule(new CollectionTimer(), timerDelay, TimeUnit.MILLISECONDS);
		
	}
	


	/**
	 * Stop the collection and process the data that is still returned.
	 */
	public  synchronized void stop() throws FetcherException {
		logger.trace("stop()");
				
		// A final fetch is done and no fixed pause is taken.
		localStop(true,true);
	}

	/**
	 * error log any errors that might be encoded in the message
	 * @param logger 
	 * @param message
	 */
	public void logStatusErrors(Logger logger, Map<String,Object> message) {
		// Each error entry is passed to the message listener, if one is set, and logged. A
		// non-array errors field or a non-object entry is logged as a protocol error and stops
		// processing of the remaining entries.
		if(message.get("errors")!=null) {
			try {
				ArrayList<Object> errors = JsonObjectModel.arrayValue(message.get("errors"));
				for(int i = 0; i < errors.size(); i++) {
					Map<String,Object> error = JsonObjectModel.objectValue(errors.get(i));
					if(serverMessageListener != null) {
						serverMessageListener.onServerMessage(runInfo,error.get("id").toString(), error.get("text").toString());
					}
					logger.warn("QuICStat: " + error.get("id") + ": " + error.get("text"));
				}
			}catch(JsonTypeException e) {
				logger.warn("Protocol Error: Type error while parsing status error messsages.",e);
			}
		}
	}
	
	/**
	 * Get the current time conversion formula from internally collected data.
	 */
	public Polynomial getTimeConversionFormula() {
		// Fitted from the hello samples. stop tops their number up toward RECOMMENDED_MIN_SAMPLES
		// while hello keeps succeeding.
		return linearApproximator.getFunction();
	}
	
	/**
	 * Set the interface to report messages from the engine.
	 * @param serverMessageListener
	 */
	public void setServerMessageListener(ServerMessageListener serverMessageListener){
		this.serverMessageListener = serverMessageListener;
	}


	public SuperTime getSuperTime() {
		return superTime;
	}


	public void setSuperTime(SuperTime superTime) {
		this.superTime = superTime;
	}


	/**
	 * A single thread, so ticks never overlap. start replaces it after a stop has shut it down.
	 */
	private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
	/**
	 * One query per run entry, in the same order as runInfo's entry list, which fetchData relies
	 * on.
	 */
	private ArrayList<Client.ChannelQuery> channels = new ArrayList<Client.ChannelQuery>();
	private Set<ChannelControlListener> listeners = new HashSet<ChannelControlListener>();
	private Client client = null;
	/**
	 * Nano clock value taken at start, the base for elapsed run time.
	 */
	private long localStartTime = 0;
	private int timerDelay;
	private Logger logger = LoggerFactory.getLogger(CollectionEngine.class);
	private RunInfo runInfo= null;
	private boolean started = false;
	private double startTime=0;
	/**
	 * startTime floored to the 0.0001 s grid, used as the origin for all relative times.
	 */
	private double startTimeAdjusted=0;
	/**
	 * Requested samples per second of query window.
	 */
	private int targetSize = 10;
	private SuperTime superTime = null;
	private LinearApproximator linearApproximator = new LinearApproximator();
	private ServerMessageListener serverMessageListener = null;
	
}
