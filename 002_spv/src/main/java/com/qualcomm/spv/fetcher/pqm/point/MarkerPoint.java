/*
 * A timestamped int value plus string m; copyTo requires a MarkerPoint destination.
 */
package com.qualcomm.spv.fetcher.pqm.point;

public class MarkerPoint extends VoidPoint
{
	public int y;
	public String m;

	@Override
	public void copyTo(DataPoint dst)
	{
		MarkerPoint c = (MarkerPoint) dst;

		c.x = x;
		c.y = y;
		c.m = m;
	}
}
