/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core;

/** Looks up system types. */
public interface IRSECoreRegistry
{
    IRSESystemType getSystemTypeById(String id);
}
