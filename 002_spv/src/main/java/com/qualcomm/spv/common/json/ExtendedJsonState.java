package com.qualcomm.spv.common.json;

import com.qualcomm.spv.common.json.parsers.IParser;

/**
 * Manages the Json state across the larger JsonModel deserialization.
 */
public class ExtendedJsonState
{
  /**
   * Character token for when there is no left-over character after the current JSON element.
   */
  public static final int NO_CHAR = -1;
  
  /**
   * Value of the character left over after the current element, or NO_CHAR
   */
  private int leftOverChar = NO_CHAR;

  /**
   * Parser for current objects/arrays being parsed based on the JSON string
   */
  private IParser parser = null;

  /**
   * Returns the character after the current value. This will only be needed if the parser
   * does not land immediately after the end of the value.
   * 
   * @return the chracter after the current value
   */
  public int getLeftOverChar()
  {
    // NO_CHAR is -1, the value Reader.read returns at end of stream, so it never collides with a
    // real character (0 to 65535).
    return leftOverChar;
  }

  /**
   * Returns the parser for the resource that is currently being parsed.
   * 
   * @return the parser
   */
  public IParser getParser()
  {
    return parser;
  }

  /**
   * Sets the character after the current value.
   * 
   * @param leftOverChar the character after the current value
   */
  public void setLeftOverChar(int leftOverChar)
  {
    this.leftOverChar = leftOverChar;
  }

  /**
   * Sets the parser for the current resource
   * 
   * @param parser the parser
   */
  public void setParser(IParser parser)
  {
    // fromJson clears this before resuming the parser and sets it again only when the input ends
    // before a complete value.
    this.parser = parser;
  }
  
  

}
