/*
 * A timestamped string t; copyTo requires a StringPoint destination.
 */
package com.qualcomm.spv.fetcher.pqm.point;

public class StringPoint extends VoidPoint
{
	public String t;

	@Override
	public void copyTo(DataPoint dst)
	{
		StringPoint c = (StringPoint) dst;

		c.x = x;
		c.t = t;
	}
}
