package com.qualcomm.spv.common;

/**
 * Represents a factory which can creates instances of the given generic type ONLY.
 * @param <T> the type of instance the GenericFactory creates
 */
public interface GenericFactory<T> {
  /**
   * Creates an instance of the type specified.
   * @return an instance of the type specified
   */
  public T createInstance();
}
