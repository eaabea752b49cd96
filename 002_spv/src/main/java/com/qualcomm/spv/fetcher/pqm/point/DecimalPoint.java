/*
 * A timestamped long value; copyTo requires a DecimalPoint destination.
 */
package com.qualcomm.spv.fetcher.pqm.point;

public class DecimalPoint extends VoidPoint
{
	public long y;

	@Override
	public void copyTo(DataPoint dst)
	{
		DecimalPoint c = (DecimalPoint) dst;

		c.x = x;
		c.y = y;
	}
}
