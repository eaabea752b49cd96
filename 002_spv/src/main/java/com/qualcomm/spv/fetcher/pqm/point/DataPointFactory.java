/*
 * Maps a buffer type name to a new empty point of the matching class, or null for an unknown name.
 */
package com.qualcomm.spv.fetcher.pqm.point;

public class DataPointFactory
{

	public static DataPoint getDataPoint(String bufferType)
	{
		if (bufferType.equals("double")) {
			return new DoublePoint();
		} else if (bufferType.equals("long")) {
			return new DecimalPoint();
		} else if (bufferType.equals("binary")) {
			return new DecimalPoint();
		} else if (bufferType.equals("marker")) {
			return new MarkerPoint();
		} else if (bufferType.equals("string")) {
			return new StringPoint();
		} else if (bufferType.equals("void")) {
			return new VoidPoint();
		} else {
			return null;
		}
	}
}
