/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core;

/** A kind of remote system, such as ssh. */
public interface IRSESystemType
{
    String getId();
}
