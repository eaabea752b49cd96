package com.qualcomm.spv.common.csv;

import com.qualcomm.spv.common.json.formatters.DoubleFormatter;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Iterator;

/***********************************************************************************************************************
 * Represents a Comma-Separated-Values (CSV) writer.
 **********************************************************************************************************************/
public class CSVWriter extends BufferedWriter
{

  /** True indicates a new line is about to be started, false otherwise */
  private boolean newLine = true;

  /**
   * One formatter per writer, used only by the double overload.
   */
  private DoubleFormatter doubleFormatter = new DoubleFormatter();

  /*******************************************************************************************************************
   * Creates a new CSV writer.
   *
   * @param out The Writer to be used as the output stream for the CSV fields.
   ******************************************************************************************************************/
  public CSVWriter(Writer out)
  {
    super(out);
  }

  /*******************************************************************************************************************
   * Creates a new CSV writer.
   *
   * @param out The Writer to be used as the output stream for the CSV fields.
   * @param sz Buffer size, specified in number of characters, to be used for the output stream buffer
   ******************************************************************************************************************/
  public CSVWriter(Writer out, int sz)
  {
    super(out, sz);
  }

  /*******************************************************************************************************************
   * Writes a collection of single CSV fields.
   *
   * @param fields A collection of CSV fields to be written to the output stream.
   * @throws IOException Exceptions from the buffered Writer thrown on errors.
   ******************************************************************************************************************/
  public void writeFields(Collection<String> fields) throws IOException
  {
    // Close a partly written row first, so these fields form a record of their own instead of
    // joining earlier loose fields.
    if (!newLine)
      writeNewLine();

    Iterator<String> iter = fields.iterator();
    while (iter.hasNext())
      writeField(iter.next());

    // Always ends the record, so an empty collection writes a blank line.
    writeNewLine();
  }

  /*******************************************************************************************************************
   * Writes an array of fields.
   *
   * @param fields An array of CSV fields to be written to the output stream.
   * @throws IOException Exceptions from the buffered Writer thrown on errors.
   ******************************************************************************************************************/
  public void writeFields(String[] fields) throws IOException
  {
    if (!newLine)
      writeNewLine();

    for (int i = 0; i < fields.length; i++)
      writeField(fields[i]);

    writeNewLine();
  }

  /*******************************************************************************************************************
   * Writes a new line to the output stream.
   *
   * @throws IOException Exceptions from the buffered Writer thrown on errors.
   ******************************************************************************************************************/
  public void writeNewLine() throws IOException
  {
    newLine = true;
    // Records always end with CRLF whatever the platform. The inherited newLine() must not be used
    // for this: it writes the platform separator and leaves the flag false, so the next field
    // would get a leading comma.
    write("\r\n");
  }

  /*******************************************************************************************************************
   * Writes a single CSV field. This method will handle fields with commas, double quotes, carriage-returns and
   * line-feeds by quoting the string and escaping quotes in the string. The removal of the quotes and unescaping must
   * be handled by a CSV reader.
   *
   * @param field The CSV field to be written to the output stream.
   * @throws IOException Exceptions from the buffered Writer thrown on errors.
   ******************************************************************************************************************/
  public void writeField(String field) throws IOException
  {
    writeField(field, false);
  }

  /*******************************************************************************************************************
   * Writes a single CSV field. This method will handle fields with commas, double quotes, carriage-returns and
   * line-feeds by quoting the string and escaping quotes in the string. The removal of the quotes and unescaping must
   * be handled by a CSV reader.
   *
   * @param field The CSV field to be written to the output stream.
   * @param isSafe Indicates that the string is safe for quoting and escaping has already been handled.
   * @throws IOException Exceptions from the buffered Writer thrown on errors.
   ******************************************************************************************************************/
  public void writeField(String field, boolean isSafe) throws IOException
  {
    // Every field overload repeats this. A comma goes before each field except the first on a
    // line, and a new overload must do the same or the columns shift.
    if (newLine)
      newLine = false;
    else
      write(',');

    // Null and empty both write nothing after the separator, so a reader cannot tell them apart,
    // but the comma keeps the column count.
    if ((field == null) || (field.length() == 0))
      return;

    // With isSafe set the text goes out verbatim, so the caller must already have quoted and
    // escaped it.
    if (!isSafe)
    {
      // Deal with double quotes
      if (field.indexOf('"') >= 0)
      {
        // This branch is checked first and also covers commas and line breaks, since the whole
        // field is wrapped. Each quote is doubled: a"b becomes "a""b".
        write('"');
        for (int i = 0; i < field.length(); i++)
        {
          char ch = field.charAt(i);
          if (ch == '"')
            write('"');

          write(ch);
        }

        write('"');
        return;
      }

      // Deal with other bad things.
      if ((field.indexOf(',') >= 0) || (field.indexOf('\r') >= 0) || (field.indexOf('\n') >= 0))
      {
        // No quotes are present here, so wrapping alone is enough: a,b becomes "a,b".
        write('"');
        write(field);
        write('"');
        return;
      }
    }

    write(field);
  }

  /*******************************************************************************************************************
   * Writes a single CSV field.
   *
   * @param field The CSV field value to be written to the output stream.
   * @param precision Number of decimal places to round to
   * @throws IOException Exceptions from the buffered Writer thrown on errors.
   ******************************************************************************************************************/
  public void writeField(double field, int precision) throws IOException
  {
    if (newLine)
      newLine = false;
    else
      write(',');

    write(doubleFormatter.convertToString(field, precision));
  }

  /*******************************************************************************************************************
   * Writes a single CSV field.
   *
   * @param field The CSV field value to be written to the output stream.
   * @throws IOException Exceptions from the buffered Writer thrown on errors.
   ******************************************************************************************************************/
  public void writeField(int field) throws IOException
  {
    if (newLine)
      newLine = false;
    else
      write(',');
    
    // Integer text holds only digits and a minus sign, so it never needs quoting; the same holds
    // for the long overload.
    write(Integer.toString(field));
  }

  /*******************************************************************************************************************
   * Writes a single CSV field.
   *
   * @param field The CSV field value to be written to the output stream.
   * @throws IOException Exceptions from the buffered Writer thrown on errors.
   ******************************************************************************************************************/
  public void writeField(long field) throws IOException
  {
    if (newLine)
      newLine = false;
    else
      write(',');
    
    write(Long.toString(field));
  }


  /*******************************************************************************************************************
   * Resets the state of the CSV writer.
   ******************************************************************************************************************/
  protected void resetWriter()
  {
    // Only the flag is cleared. Nothing is written or flushed, so a half-written row stays in the
    // buffer and the next field starts without a comma.
    newLine = true;
  }
}
