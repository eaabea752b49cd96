package com.qualcomm.spv.common.csv;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

/***********************************************************************************************************************
 * Represents a Comma-Separated-Values (CSV) reader. Reads back what {@link CSVWriter} writes: quoted fields with
 * doubled quotes, commas and line breaks inside quotes, and records ending in CRLF, LF or CR.
 **********************************************************************************************************************/
public class CSVReader extends BufferedReader
{
  public CSVReader(Reader in)
  {
    super(in);
  }

  /*******************************************************************************************************************
   * Reads one record.
   *
   * @param fields Cleared, then filled with the record's fields.
   * @throws EOFException When no record is left.
   * @throws IOException Exceptions from the buffered Reader thrown on errors.
   ******************************************************************************************************************/
  public void readFields(List<String> fields) throws IOException
  {
    fields.clear();
    int ch = read();
    if (ch < 0)
      throw new EOFException();

    StringBuilder field = new StringBuilder();
    boolean quoted = false;
    while (true)
    {
      if (quoted)
      {
        if (ch < 0)
          throw new EOFException("End of input inside a quoted field");
        if (ch == '"')
        {
          mark(1);
          if (read() == '"')
            field.append('"');
          else
          {
            reset();
            quoted = false;
          }
        }
        else
          field.append((char) ch);
      }
      else if (ch == '"')
        quoted = true;
      else if (ch == ',')
      {
        fields.add(field.toString());
        field.setLength(0);
      }
      else if (ch < 0 || ch == '\n' || ch == '\r')
      {
        if (ch == '\r')
        {
          mark(1);
          if (read() != '\n')
            reset();
        }
        fields.add(field.toString());
        return;
      }
      else
        field.append((char) ch);
      ch = read();
    }
  }
}
