package com.qualcomm.spv.fetcher.pqm.iterator;

import com.qualcomm.spv.common.statistics.Polynomial;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;

import java.io.IOException;

/**
 * DataIterator interface is a public interface that provides an iterator to iterate over buffered data
 * collected data points from a source.
 * 
 */
public interface DataIterator
{
    /**
     * Reports whether another point can be read. An implementation may read ahead here, so a call
     * can consume input and record a read error that next throws later.
     */
    public boolean hasNext();

    /**
     * Returns the next {@code DataPoint} to be iterated.
     * 
     * @param dataPoint
     *            the dataPoint to hold the returned {@code DataPoint}
     * @return DataPoint the next {@code DataPoint} to be iterated
     * @throws IOException
     *             thrown if there is issue in reading the source
     */
    public DataPoint next(DataPoint dataPoint) throws IOException;

    /**
     * Closes the resources for a buffer
     */
    public void close();

    /**
     * Sets the time Converter to change the timestamps to globalized timestamps
     * 
     * @param timeConverter
     *            the {@code Polynomial} time converter
     */
    public void setTimeConverter(Polynomial timeConverter);

}
