package com.qualcomm.spv.common.time;

import java.util.Date;

/**
 * A class that combines the system clock with {@link System#nanoTime()} to
 * determine a precise time of day.
 * <br><br>
 * The wall-clock time is read once at construction, together with an initial
 * {@link System#nanoTime()} reading; later readings add the elapsed nanoTime
 * to the initial wall-clock time.
 * <br><br>Thus, one can use <code>SuperTime</code> to make precise time
 * readings using the following command:<br>
 * <table><tr><td>{@link SuperTime#getTime()}</td></tr></table><br>
 * 
 * <u>Note</u>: This class is NOT a managed singleton.
 */
public final class SuperTime
{
	/**
	 * Regular system timestamp in seconds; it is initialized during
	 * construction.
	 */
	private double clockTime = new Date().getTime() / 1000.;
	/**
	 * {@link System#nanoTime()} reference used to make sub-second
	 * adjustments; it is initialized during construction.
	 */
	private double fastClock = System.nanoTime();
	
	/**
	 * Calculates the difference between {@link System#nanoTime()} and the
	 * initialization of {@link #fastClock}, adds this to {@link #clockTime},
	 * and returns this value in seconds.
	 */
	public final double getTime()
	{
		// Only the elapsed nanoTime is added to the wall-clock value read at construction, so
		// clock changes after construction are not reflected.
		return this.clockTime + (System.nanoTime() - this.fastClock) / 1E9;
	}
	
	/**
	 * Time calculation for a supplied nanoClock value, saving a call to
	 * {@code nanoTime}.
	 * <br><u>Note</u>: This allows objects to cache a nanoClock value and
	 * convert it to time later.
	 * <ul>It calculates the difference between the supplied value and the
	 * initialization of {@link #fastClock}, adds this to {@link #clockTime},
	 * and returns this value in seconds.</ul>
	 */
	public final double getTime(long nanoClock)
	{
		// nanoClock must come from System.nanoTime() in the same JVM; a value taken 1.5E9 ns after
		// construction yields clockTime + 1.5.
		return this.clockTime + (nanoClock - this.fastClock) / 1E9;
	}
	
	/**
	 * Returns the raw {@link System#nanoTime()} output, without converting
	 * it to time.
	 */
	public final long getNanoClock()
	{
		return System.nanoTime();
	}
}
