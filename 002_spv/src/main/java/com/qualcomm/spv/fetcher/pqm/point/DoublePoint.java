/*
 * A timestamped double value; copyTo requires a DoublePoint destination.
 */
package com.qualcomm.spv.fetcher.pqm.point;

public class DoublePoint extends VoidPoint
{
	public double y;

	@Override
	public void copyTo(DataPoint dst)
	{
		DoublePoint c = (DoublePoint) dst;

		c.x = x;
		c.y = y;
	}
}
