package com.qualcomm.spv.common.json;

/**
 * Represents the type of a JSON object.
 */
public enum JsonType
{
  /** Corresponds to a double or long */
  NUMBER,

  /** Corresponds to a map */
  OBJECT,

  /** Corresponds to array list of values */
  ARRAY,

  /** Corresponds to a String */
  STRING,

  /** Corresponds to a Boolean */
  BOOLEAN,

  /** Corresponds to a null entity */
  NULL,

  /** Corresponds a non-entity */
  NONE,
}
