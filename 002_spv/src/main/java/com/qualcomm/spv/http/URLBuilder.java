package com.qualcomm.spv.http;

import com.qualcomm.spv.common.json.formatters.DoubleFormatter;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;

/**
 * Builds an HTTP URL from a server location, a URI and query parameters. Parameters are URL
 * encoded and kept in the order they are added; reset clears the URI and the parameters.
 */
public class URLBuilder
{
  private final String location;
  private final DoubleFormatter doubleFormatter = new DoubleFormatter();
  private String uri = "";
  private final StringBuilder query = new StringBuilder();

  /**
   * @param location "host:port"
   */
  public URLBuilder(String location)
  {
    this.location = "http://" + location;
  }

  public URLBuilder(String host, int port)
  {
    this(host + ":" + port);
  }

  public void reset()
  {
    uri = "";
    query.setLength(0);
  }

  public void setURI(String uri)
  {
    this.uri = uri;
  }

  /** Adds a parameter with a name only, such as "hidden". */
  public void addParam(String name)
  {
    separate();
    query.append(encode(name));
  }

  public void addParam(String name, String value)
  {
    addParam(name);
    query.append('=').append(encode(value));
  }

  public void addParam(String name, long value)
  {
    addParam(name, Long.toString(value));
  }

  public void addParam(String name, boolean value)
  {
    addParam(name, Boolean.toString(value));
  }

  /** Adds a double rounded to the given number of decimal places; a precision of 0 keeps every digit. */
  public void addParam(String name, double value, int precision)
  {
    addParam(name, (precision > 0) ? doubleFormatter.convertToString(value, precision)
        : BigDecimal.valueOf(value).toPlainString());
  }

  /** @return the scheme, location and URI, without the query string. */
  public String getBaseURL()
  {
    return location + uri;
  }

  public String getQueryString()
  {
    return query.toString();
  }

  public String getURL()
  {
    return (query.length() == 0) ? getBaseURL() : getBaseURL() + "?" + query;
  }

  private void separate()
  {
    if (query.length() > 0)
      query.append('&');
  }

  private static String encode(String text)
  {
    try
    {
      return URLEncoder.encode(text, "UTF-8");
    }
    catch (UnsupportedEncodingException e)
    {
      throw new IllegalStateException(e);
    }
  }
}
