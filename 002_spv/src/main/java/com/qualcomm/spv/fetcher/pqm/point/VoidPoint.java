/*
 * Base point holding only the timestamp in x; the value-carrying point classes extend it.
 */
package com.qualcomm.spv.fetcher.pqm.point;

public class VoidPoint implements DataPoint
{
	public double x;

	public double getTimestamp()
	{
		return x;
	}

	public void setTimestamp(double timestamp)
	{
		x = timestamp;
	}

	public void copyTo(DataPoint dst)
	{
		VoidPoint c = (VoidPoint) dst;

		c.x = x;
	}
}
