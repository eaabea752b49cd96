package com.qualcomm.spv.common;

/***********************************************************************
 * Implements an Object Oriented Ring Buffer implementation. The constructor pre-populates the buffer with the specified type.
 *
 * @param <T> - Object type buffer is for.
 ***********************************************************************/
public class OORingBuffer<T>
{
  //=================================================================================================
  // Member Data
  //=================================================================================================

  /** Buffer of Object items */
  private Object[] buffer = null;

  /** Buffer begin */
  private int begin = 0;

  /** Buffer size */
  private int size = 0;

  /** Buffer max size */
  private int maxSize = 0;

  //=========================================================================================
  // Methods
  //=========================================================================================

  /***********************************************************************
   * OORingBuffer - Constructor. This will pre-populate the buffer.
   *
   * @param maxSize            - Max size of buffer.
   * @param genericFactory     - Generic factory used to construct elements of this buffer.
   ***********************************************************************/
  public OORingBuffer(int maxSize, GenericFactory<T> genericFactory)
  {
    // Save off buffer parameters
    this.maxSize = maxSize;

    // Setup buffer array
    this.buffer = new Object[this.maxSize];

    // Pre-populate the buffer.
    for (int i = 0; i < this.maxSize; i++)
      this.buffer[i] = genericFactory.createInstance();

    // Reset buffer
    this.reset();
  }

  /***********************************************************************
   * reset - Reset buffer
   ***********************************************************************/
  public void reset()
  {
    // Clear out buffer size
    this.size = 0;
  }

  /***********************************************************************
   * advance - Advance to the next position in the buffer and return that object. If the buffer is full, this will advance like a ring buffer.
   *
   * @return Returns the next position object in the ring buffer.
   ***********************************************************************/
  @SuppressWarnings("unchecked")
  public T advance()
  {
    // Is buffer full?
    if (this.size == this.maxSize)
    {
      // Yes, so advance like a ring buffer
      this.begin++;

      // Re-set begin
      if (this.begin >= this.maxSize)
        this.begin = 0;
    }

    // Buffer isn't full, so advance
    else
    {
      // Increment the size
      this.size++;
    }

    // Return new object
    return (peek(this.size - 1));
  }

  /***********************************************************************
   * retreat - Retreat to previous position in the buffer without any object manipulation.
   ***********************************************************************/
  public void retreat()
  {
    // Check for empty buffer
    if (this.size > 0)
      this.size--;
  }

  /***********************************************************************
   * consume - Get the next Object in the buffer and remove it from the buffer.
   *
   * @return Oldest Object in the queue.
   ***********************************************************************/
  @SuppressWarnings("unchecked")
  public T consume()
  {
    // Get the oldest buffer item ans setup return values
    T retVal = null;

    // We should have data
    if (this.size > 0)
    {
      // So decrement the size
      this.size--;

      // Get the object
      retVal = (T) this.buffer[this.begin];

      // Increment begin
      this.begin++;
      // Wrap begin back to slot 0, so with maxSize 4 and begin 3 the next oldest item is in slot
      // 0. Live items always sit at buffer[(begin + i) % maxSize] for i below size, which is what
      // peek relies on. The consumed object is not cleared from its slot. Once advance fills round
      // to this slot it hands the same instance out again, so a caller must finish with a consumed
      // object before the buffer cycles back to it.
      if (this.begin >= this.maxSize)
        this.begin = 0;
    }

    // Return return value.
    return (retVal);
  }

  /***********************************************************************
   * isEmpty - Determine if the buffer is empty or not.
   *
   * @return true => Buffer is empty. false -> Buffer has data in it.
   ***********************************************************************/
  public boolean isEmpty()
  {
    // Return the empty result.
    return (this.size == 0);
  }

  /***********************************************************************
   * size - Return size of buffer.
   *
   * @return Returns the size of the current buffer. If 0, the buffer is empty.
   ***********************************************************************/
  public int size()
  {
    // Return the size
    return (this.size);
  }

  /***********************************************************************
   * peek - Get the object at the given offset from the oldest item in the buffer without manipulating the buffer at all.
   *
   * @param index   - Offset to look at
   * @return - Buffer item. null if index is out of range.
   ***********************************************************************/
  @SuppressWarnings("unchecked")
  public T peek(int index)
  {
    // Check queue size to be in range.
    if ((index < 0) || (index >= this.size))
      return (null);

    // Determine the index into the buffer.
    index += this.begin;

    // Return the desired object.
    return ((index < maxSize) ? (T) this.buffer[index] : (T) this.buffer[index - this.maxSize]);
  }

  /***********************************************************************
   * dump - Diagnostic method to dump state of buffer to std out
   ***********************************************************************/
  void dump()
  {
    // Prints only the indices and the array length, not the elements. The length always equals
    // maxSize because the constructor sizes the array from it and never replaces it. reset clears
    // size but leaves begin where it was, so begin may be non-zero on an empty buffer. With
    // maxSize 0, advance never grows size and returns null, because peek rejects index -1.
    System.out.println("==========================");
    System.out.println("begin: " + this.begin);
    System.out.println("size: " + this.size);
    System.out.println("maxSize: " + this.maxSize);
    System.out.println("buffer: " + this.buffer.length);
  }
}
