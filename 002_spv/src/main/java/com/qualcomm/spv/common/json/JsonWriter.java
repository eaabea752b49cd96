/*
 * Writes JSON text straight to a Writer while a stack of levels, one per open object or array,
 * tracks where the next token may go. Every value passes through beginValue, which checks its
 * place and writes an array comma, and endValue, which clears the pending label or, at top level,
 * marks the document complete. Containers push a level on start and pop it through endLevel, which
 * then counts the container as a finished value. Object commas are written by appendLabel instead.
 * end refuses an unfinished document before flushing.
 */
package com.qualcomm.spv.common.json;

import com.qualcomm.spv.common.json.exceptions.JsonFiniteException;
import com.qualcomm.spv.common.json.exceptions.JsonSequenceException;
import com.qualcomm.spv.common.json.formatters.DoubleFormatter;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Streams a JSON document to a Writer. Values, labels and containers are checked against the
 * document's structure as they are written; a call out of sequence throws JsonSequenceException.
 */
public class JsonWriter
{
  /** One open object or array. */
  private static class Level
  {
    /**
     * True for an object, false for an array; endLevel compares it with the kind of close asked
     * for.
     */
    final boolean object;
    /**
     * Decides whether a comma goes before the next label or element.
     */
    boolean empty = true;
    /**
     * Set by appendLabel and cleared by endValue; an object takes a value only while it is set,
     * and a label or a close only while it is clear.
     */
    boolean labelled = false;

    Level(boolean object)
    {
      this.object = object;
    }
  }

  private final Writer writer;
  /**
   * Innermost open level on top; when empty the writer is at top level, before or after the single
   * root value.
   */
  private final Deque<Level> levels = new ArrayDeque<Level>();
  private final DoubleFormatter doubleFormatter = new DoubleFormatter();
  /**
   * Set once the root value ends; it blocks a second root value and lets end succeed.
   */
  private boolean complete = false;

  public JsonWriter(Writer writer)
  {
    this.writer = writer;
  }

  /** @return the Writer the document goes to. */
  public Writer getInnerWriter()
  {
    return writer;
  }

  /** Writes raw text, outside the document's structure (such as a JSON-P wrapper). */
  public void append(String text) throws IOException
  {
    // Bypasses every check and leaves the level state unchanged.
    writer.write(text);
  }

  public void append(char c) throws IOException
  {
    writer.write(c);
  }

  public void startObject() throws IOException, JsonSequenceException
  {
    beginValue();
    writer.write('{');
    // The level is pushed after beginValue, so the brace counts as a value of the enclosing level.
    levels.push(new Level(true));
  }

  public void endObject() throws IOException, JsonSequenceException
  {
    endLevel(true);
    writer.write('}');
  }

  public void startArray() throws IOException, JsonSequenceException
  {
    beginValue();
    writer.write('[');
    levels.push(new Level(false));
  }

  public void endArray() throws IOException, JsonSequenceException
  {
    endLevel(false);
    writer.write(']');
  }

  /** Writes the name of the next member of the current object. */
  public void appendLabel(String label) throws IOException, JsonSequenceException
  {
    Level level = levels.peek();
    if (level == null || !level.object || level.labelled)
      throw new JsonSequenceException("A label is only allowed for a member of an object: " + label);
    // For example, after {"a":1 the next label writes ,"b": while the first label writes no comma.
    if (!level.empty)
      writer.write(',');
    writeQuoted(label);
    writer.write(':');
    level.labelled = true;
    level.empty = false;
  }

  public void appendString(String value) throws IOException, JsonSequenceException
  {
    beginValue();
    if (value == null)
      writer.write("null");
    else
      writeQuoted(value);
    endValue();
  }

  public void appendLong(long value) throws IOException, JsonSequenceException
  {
    appendRaw(Long.toString(value));
  }

  /** Writes a double rounded to the given number of decimal places. */
  public void appendDouble(double value, int precision) throws IOException, JsonSequenceException,
      JsonFiniteException
  {
    // NaN and infinities have no JSON number form, so they are refused before any text is written
    // or state changes.
    if (Double.isNaN(value) || Double.isInfinite(value))
      throw new JsonFiniteException("JSON has no form for " + value);
    appendRaw(doubleFormatter.convertToString(value, precision));
  }

  public void appendBoolean(boolean value) throws IOException, JsonSequenceException
  {
    appendRaw(value ? "true" : "false");
  }

  public void appendNull() throws IOException, JsonSequenceException
  {
    appendRaw("null");
  }

  /** Checks that the document is complete and flushes it. */
  public void end() throws IOException, JsonSequenceException
  {
    // complete is set only when the root value closes, so an open container or an empty document
    // both fail here.
    if (!complete)
      throw new JsonSequenceException("The JSON document is not complete");
    writer.flush();
  }

  private void appendRaw(String text) throws IOException, JsonSequenceException
  {
    beginValue();
    writer.write(text);
    endValue();
  }

  private void beginValue() throws IOException, JsonSequenceException
  {
    Level level = levels.peek();
    if (level == null)
    {
      // With no open level only one root value is allowed.
      if (complete)
        throw new JsonSequenceException("The JSON document already holds a value");
    }
    else if (level.object)
    {
      if (!level.labelled)
        throw new JsonSequenceException("A member of an object needs a label first");
    }
    else
    {
      // For example, [1 becomes [1,2 when the second element is written.
      if (!level.empty)
        writer.write(',');
      level.empty = false;
    }
  }

  private void endValue()
  {
    Level level = levels.peek();
    // Closing the root value, scalar or container, completes the document.
    if (level == null)
      complete = true;
    else
      level.labelled = false;
  }

  private void endLevel(boolean object) throws JsonSequenceException
  {
    Level level = levels.peek();
    // Refuses a close of the wrong kind, a close with nothing open, and closing an object between
    // a label and its value.
    if (level == null || level.object != object || level.labelled)
      throw new JsonSequenceException("No " + (object ? "object" : "array") + " to end here");
    levels.pop();
    endValue();
  }

  private void writeQuoted(String text) throws IOException
  {
    writer.write('"');
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
      case '"': writer.write("\\\""); break;
      case '\\': writer.write("\\\\"); break;
      case '\b': writer.write("\\b"); break;
      case '\f': writer.write("\\f"); break;
      case '\n': writer.write("\\n"); break;
      case '\r': writer.write("\\r"); break;
      case '\t': writer.write("\\t"); break;
      default:
        if (c < 0x20 || c == '\u2028' || c == '\u2029')
          writer.write(String.format("\\u%04x", (int) c));
        else
          writer.write(c);
      }
    }
    writer.write('"');
  }
}
