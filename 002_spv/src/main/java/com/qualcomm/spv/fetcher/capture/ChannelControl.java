package com.qualcomm.spv.fetcher.capture;

import com.qualcomm.spv.common.statistics.Polynomial;
import com.qualcomm.spv.common.time.SuperTime;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.ChannelEntryList;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.capture.stats.StatBuilder;
import com.qualcomm.spv.fetcher.capture.stats.StatBuilderFactory;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;
import com.qualcomm.spv.fetcher.exceptions.SequenceException;
import com.qualcomm.spv.quicstat.Client;
import com.qualcomm.spv.quicstat.exceptions.QuICStatException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ChannelControl class is responsible for orchestrating the capture of data
 * from one or more servers identified by the run information list.
 * A collection engine and a client are created for each run info instance in
 * the list. Each client connects to the location specified by its
 * corresponding run information instance.
 */

public class ChannelControl
{

    /**
     * One RunCtrl is built per run info in list order, so index i of runCtrls always pairs with
     * index i of runInfoList. Index-based lookups elsewhere in this class rely on that.
     */
    public ChannelControl(RunInfoList runInfoList, String salt)
    {

        this.runInfoList = runInfoList;

        for (int i = 0; i < runInfoList.size(); i++)
        {
            RunCtrl rc = new RunCtrl();
            rc.runInfo = runInfoList.get(i);
            rc.engine = new CollectionEngine(rc.runInfo);
            rc.client = new Client(rc.runInfo.getLocation(), salt);
            runCtrls.add(rc);
        }
    }

    public synchronized void addListener(ChannelControlListener listener)
    {
        listeners.add(listener);
    }

    /**
     * riIndex is a position in the run info list; an index outside the list fails in the list
     * lookup before any server is contacted.
     */
    public ArrayList<Object> getChannelListFromServer(int riIndex) throws FetcherException
    {
        RunCtrl runCtrl = runCtrls.get(riIndex);
        return runCtrl.engine.getChannelListFromServer(runCtrl.client);
    }

    public Iterator<ChannelControlListener> getListeners()
    {
        return listeners.iterator();
    }

    public RunInfoList getRunInfoList()
    {
        return runInfoList;
    }

    public int getSamplingInterval()
    {
        return samplingInterval;
    }

    public int getTargetSize()
    {
        return targetSize;
    }

    public synchronized void removeListener(ChannelControlListener listener)
    {
        listeners.remove(listener);
    }

    public void setSamplingInterval(int samplingInterval)
    {
        this.samplingInterval = samplingInterval;

        // Set session timeout, which is the sum of sampling interval and some
        // extra amount of time.
        try
        {
            for (int i = 0; i < runCtrls.size(); i++)
            {
                RunCtrl runCtrl = runCtrls.get(i);
                // The session timeout is the sampling interval plus MIN_SESSION_TIMEOUT; the
                // default 10000 gives 10300. A failure on one client ends the loop, so clients
                // after it keep their previous timeout.
                runCtrl.client.setSessionTimeout(samplingInterval + MIN_SESSION_TIMEOUT);
            }
        }
        catch (QuICStatException e)
        {
            logger.warn("Error setting session timeout.", e);
        }
    }

    public void setTargetSize(int targetSize)
    {
        this.targetSize = targetSize;
    }

    public synchronized void start() throws FetcherException
    {
        logger.trace("start()");

        // Calling start twice without stop in between throws instead of registering builders a
        // second time.
        if (running)
        {
            throw new SequenceException("Already running.");
        }

        // A fresh SuperTime is made for each run. Its nano-clock reading is kept so stop()
        // measures the duration against the same clock.
        superTime = new SuperTime();
        localStartTime = superTime.getNanoClock();

        runInfoList.setLocalStartTime(superTime.getTime(localStartTime));
        runInfoList.setTargetSize(targetSize);

        for (int i = 0; i < runCtrls.size(); i++)
        {
            RunCtrl runCtrl = runCtrls.get(i);

            // Each engine gets the same listener set instance, not a copy taken at this moment.
            runCtrl.engine.setControlListeners(listeners);
            runCtrl.engine.setSuperTime(superTime);

            // Control listeners hear onStart for a run before any statistics builder is attached
            // and before any engine starts.
            for (Iterator<ChannelControlListener> controlIterator = listeners.iterator(); controlIterator.hasNext();)
            {
                ChannelControlListener listener = controlIterator.next();
                listener.onStart(runCtrl.runInfo);
            }

            // The builders of an earlier run are dropped, so index i is entry i of this run.
            runCtrl.statBuilders.clear();
            runCtrl.statBuilders.ensureCapacity(runCtrl.runInfo.getEntryList().size());

            for (Iterator<ChannelEntry> iterator = runCtrl.runInfo.getEntryList().iterator(); iterator.hasNext();)
            {
                ChannelEntry entry = iterator.next();

                // Register a statistics builder per entry, keyed by this
                // control so it can be removed again on stop
                StatBuilder sb = StatBuilderFactory.getStatBuilder(entry.getBufferType());

                // Builders are appended in entry-list order, and stop() looks them up by the same
                // index.
                runCtrl.statBuilders.add(sb);

                entry.addDataListener(this, sb);
            }
        }

        // Engines start only after every entry of every run has its builder, so no sample reaches
        // an entry before its builder is attached.
        try
        {
            for (int i = 0; i < runCtrls.size(); i++)
            {
                RunCtrl runCtrl = runCtrls.get(i);

                runCtrl.engine.start(runCtrl.client, samplingInterval, targetSize);
            }
        }
        catch (FetcherException e)
        {
            // If an engine start throws, the engines started before it are stopped and every
            // listener is released as in a stop, and the start failure is thrown.
            running = true;
            try
            {
                stop();
            }
            catch (FetcherException e2)
            {
                e.addSuppressed(e2);
            }
            throw e;
        }

        // This is set only after every engine has started.
        running = true;
    }

    public boolean isRunning()
    {
        return running;
    }

    public void setServerMessageListener(ServerMessageListener serverMessageListener)
    {
        for (int i = 0; i < runCtrls.size(); i++)
        {
            RunCtrl runCtrl = runCtrls.get(i);

            runCtrl.engine.setServerMessageListener(serverMessageListener);
        }
    }

    public synchronized void stop() throws FetcherException
    {
        logger.trace("stop()");

        FetcherException lastException = null;

        // Stopping when not running is a no-op and leaves all run info untouched.
        if (!running)
        {
            return;
        }

        running = false;

        for (int i = 0; i < runCtrls.size(); i++)
        {
            RunCtrl runCtrl = runCtrls.get(i);
                 
            try 
            {    
                runCtrl.engine.stop();
            }
            catch (FetcherException e)
            {
                // Every engine is stopped even if some fail. Only the last failure is kept, and it
                // is thrown after the duration, formulas and statistics have been written.
                lastException = e;
            }
        }
        
        long localStopTime = superTime.getNanoClock();

        // Both end points are converted by the same SuperTime, so the duration is their difference
        // in its time unit.
        runInfoList.setDuration(
                superTime.getTime(localStopTime) - 
                    superTime.getTime(localStartTime));

        for (int i = 0; i < runCtrls.size(); i++)
        {
            RunCtrl runCtrl = runCtrls.get(i);
            // The formula is stored before onStop so that listeners already see it on the run
            // info.
            Polynomial formula = runCtrl.engine.getTimeConversionFormula();
            runCtrl.runInfo.setTimeConversionFormula(formula);

            for (Iterator<ChannelControlListener> controlIterator = listeners.iterator(); controlIterator.hasNext();)
            {
                ChannelControlListener listener = controlIterator.next();
                listener.onStop(runCtrl.runInfo);
            }
        }

        for (int runIdx = 0; runIdx < runCtrls.size(); runIdx++)
        {
            RunCtrl runCtrl = runCtrls.get(runIdx);
            ChannelEntryList entryList = runCtrl.runInfo.getEntryList();

            for (int entIdx = 0; entIdx < entryList.size(); entIdx++)
            {
                ChannelEntry entry = entryList.get(entIdx);
                StatBuilder sb = runCtrl.statBuilders.get(entIdx);

                // Copy the collected statistics into the entry and detach
                // the statistics builder registered by this control
                entry.setEntryCount(sb.getSampleCount());
                entry.setMaxValue(sb.getMaxValue());
                entry.setMeanValue(sb.getMeanValue());
                entry.setMinValue(sb.getMinValue());

                // This removes only the listener registered with this control as its reference id.
                entry.removeDataListenerByReferenceId(this);
            }
        }

        if (lastException != null)
        {
            // Rethrow the last exception from any failed engine stop
            throw lastException;
        }
    }

    public SuperTime getSuperTime()
    {
        return superTime;
    }

    private class RunCtrl
    {
        Client client;
        CollectionEngine engine;
        ArrayList<StatBuilder> statBuilders = new ArrayList<StatBuilder>();
        RunInfo runInfo;
    }

    // Per-run capture state, one for each run info instance
    private ArrayList<RunCtrl> runCtrls = new ArrayList<RunCtrl>();

    // Listeners
    private Set<ChannelControlListener> listeners = new HashSet<ChannelControlListener>();

    // Logging functionality
    private Logger logger = LoggerFactory.getLogger(ChannelControl.class);

    // Complete run information including collection duration and start time
    private RunInfoList runInfoList = null;

    // Local start time from the nano clock
    private long localStartTime = 0;

    // Default sampling interval and target size
    private int samplingInterval = 10000;
    private int targetSize = 100;

    // State variables
    private boolean running = false;

    // Supertime to compute time values
    private SuperTime superTime = new SuperTime();

    // Extra time added to the sampling interval for the session timeout
    private static final int MIN_SESSION_TIMEOUT = 300;
}
