package com.qualcomm.spv.common.json;

import com.qualcomm.spv.common.json.exceptions.JsonException;
import com.qualcomm.spv.common.json.exceptions.JsonFiniteException;
import com.qualcomm.spv.common.json.exceptions.JsonSequenceException;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.common.json.parsers.IParser;
import com.qualcomm.spv.common.json.parsers.ValueParser;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides helper functions for working with a JSON object model.
 */
public class JsonObjectModel
{
  /**
   * Converts an object to a an array.
   *
   * @param value The object to be converted.
   * @return If conversion is not possible, a JsonTypeException will be thrown.
   * @throws JsonTypeException Conversion is not possible
   */
  static public ArrayList<Object> arrayValue(Object value) throws JsonTypeException
  {
    // Only ArrayList counts as an array, matching getJsonType, so other List types are rejected.
    // The cast does not check element types.
    if (value instanceof ArrayList<?>)
      return ((ArrayList<Object>) value);

    throw new JsonTypeException("Invalid conversion to type " + JsonType.ARRAY + " from " + getJsonType(value));
  }

  /**
   * Converts an object to an array.
   * 
   * @param value The object to be converted.
   * @param defaultValue The value to return from the conversion fails.
   * @return If conversion is not possible, the default value will be returned.
   */
  static public ArrayList<Object> arrayValue(Object value, ArrayList<Object> defaultValue)
  {
    if (value instanceof ArrayList<?>)
      return ((ArrayList<Object>) value);

    return (defaultValue);
  }

  /**
   * Converts an object to a boolean value. When converting numbers, zero is false, all other values are true. When
   * converting strings, this will only accept strings that contain the values "true" or "false".
   *
   * @param value - The object to be converted.
   * @return If conversion is not possible, a JsonTypeException will be thrown.
   * @throws JsonTypeException Conversion is not possible
   */
  static public boolean booleanValue(Object value) throws JsonTypeException
  {
    // String matching is exact and case-sensitive: "True" or " true" is rejected.
    if (value instanceof Boolean)
      return ((Boolean) value);

    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
    case STRING:
      if (value.toString().equals("true"))
        return (true);

      if (value.toString().equals("false"))
        return (false);

      throw new JsonTypeException("Invalid conversion to type " + JsonType.BOOLEAN + " from " + jsonType + " value " + value.toString());

    case NUMBER:
      // longValue truncates first, so 0.5 gives false and 1.5 gives true. NaN converts to 0 and
      // gives false.
      return (((Number) value).longValue() != 0);

    case NULL:
      // Null is interpreted as 0 or 0L
      return (false);

    default:
      throw new JsonTypeException("Invalid conversion to type " + JsonType.NUMBER + " from " + jsonType);
    }
  }

  /**
   * Converts an object to a boolean value. When converting numbers, zero is false, all other values are true. When
   * converting strings, only "true" and "false" are accepted; all other strings return the default value.
   *
   * @param value The object to be converted.
   * @param defaultValue The value to return from the conversion fails.
   * @return If conversion is not possible, the default value will be returned.
   */
  static public boolean booleanValue(Object value, boolean defaultValue)
  {
    if (value instanceof Boolean)
      return ((Boolean) value);

    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
    case STRING:
      if ("true".equals(value.toString()))
        return (true);

      if ("false".equals(value.toString()))
        return (false);

      return (defaultValue);

    case NUMBER:
      return (((Number) value).longValue() != 0);


    case NULL:
      // Null is interpreted as 0 or 0L
      return (false);

    default:
      return (defaultValue);
    }
  }

  /**
   * Converts an object to a floating point value.
   * 
   * @param value The object to be converted.
   * @return If conversion is not possible, a JsonTypeException will be thrown.
   * @throws JsonTypeException Conversion is not possible
   */
  static public double doubleValue(Object value) throws JsonTypeException
  {
    // Any Number subclass converts directly. A long above 2^53 may lose precision:
    // 9007199254740993 becomes 9007199254740992.0.
    if (value instanceof Number)
      return (((Number) value).doubleValue());

    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
    case STRING:
      try
      {
        // parseDouble accepts surrounding whitespace, exponents and the strings "NaN" and
        // "Infinity", so the result can be non-finite.
        return (Double.parseDouble(value.toString()));
      }
      catch (NumberFormatException ex)
      {
        throw new JsonTypeException("Could not convert " + JsonType.STRING + "  to " + JsonType.NUMBER + ": [" + value.toString() + "]");
      }

    case NULL:
      // Null is interpreted as 0 or 0L
      return (0);

    case BOOLEAN:
      return (((Boolean) value).booleanValue() ? 1 : 0);

    default:
      throw new JsonTypeException("Invalid conversion to type " + JsonType.NUMBER + " from " + jsonType);
    }
  }

  /**
   * Converts an object to a floating point value.
   * 
   * @param value The object to be converted.
   * @param defaultValue The value to return from the conversion fails.
   * @return If conversion is not possible, the default value will be returned.
   */
  static public double doubleValue(Object value, double defaultValue)
  {
    if (value instanceof Number)
      return (((Number) value).doubleValue());

    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
    case STRING:
      try
      {
        return (Double.parseDouble(value.toString()));
      }
      catch (NumberFormatException ex)
      {
        return (defaultValue);
      }

    // Null gives 0 here, not defaultValue.
    case NULL:
      return (0);

    case BOOLEAN:
      return (((Boolean) value).booleanValue() ? 1 : 0);

    default:
      return (defaultValue);
    }
  }

  /**
   * Reads CharSequence containing the contents of a JSON document, converting that text to a Java object model.
   *
   * @param data The characters that contain the JSON document.
   * @return This returns an object of one of the JSON types.
   * @throws JsonException Caused by malformed JSON documents.
   */
  static public Object fromJson(CharSequence data) throws JsonException
  {
    try
    {
      // An EOFException from an unfinished document is an IOException, so it becomes a syntax
      // error here. The state is local to this call, so the partial parse cannot be resumed. A
      // null data throws NullPointerException.
      return (fromJson(new StringReader(data.toString()), new ExtendedJsonState()));
    }
    catch (IOException ex)
    {
      throw new JsonSyntaxException("Incomplete JSON");
    }
  }

  /**
   * Performs a recursive descent parsing on a JSON stream, constructing an object model which contains JSON values.
   *
   * @param reader The stream to be read from.
   * @return This returns an object of one of the JSON types.
   * @throws JsonSyntaxException Handles JSON syntax errors
   * @throws IOException IO exceptions occur from reader.
   */
  static public Object fromJson(Reader reader) throws JsonSyntaxException, IOException
  {
    return (fromJson(reader, new ExtendedJsonState()));
  }

  /**
   * Performs a recursive descent parsing on a JSON stream, constructing an object model which contains JSON values.
   *
   * @param reader The stream to be read from.
   * @param extendedState Allows for picking up parsing of a JSON document from a previous incomplete read.
   * @return This returns an object of one of the JSON types.
   * @throws JsonSyntaxException Handles JSON syntax errors
   * @throws IOException IO exceptions occur from reader.
   */
  static public Object fromJson(Reader reader, ExtendedJsonState extendedState) throws JsonSyntaxException, IOException
  {

    IParser parser;
    // Resume a parser left in the state by an earlier incomplete call; otherwise start a fresh one
    // for a single value.
    if (extendedState.getParser() == null)
    {
      parser = new ValueParser();
    }
    else
    {
      parser = extendedState.getParser();
      // Cleared before processing, so a parser that throws is not picked up by the next call. It
      // is stored again only when more input is needed.
      extendedState.setParser(null);
    }
    
    parser.processInput(reader, extendedState);
    
    if(!parser.couldBeDone())
    {
      extendedState.setParser(parser);
      // EOFException tells the caller to call again with the same state and the rest of the input.
      throw new EOFException("Incomplete JSON");
    }
    
    return parser.getValue();
  }

  /**
   * Determines the type of JSON object that the input parameter that was passed in.
   *
   * @param value This is the object to have it type determined. For JSON documents, the object must have been one of
   *          the JSON types.
   * @return The type of the object. If the type does not match any of the JSON object types, NONE is returned.
   */
  static public JsonType getJsonType(Object value)
  {
    // Any Map is an OBJECT, but only ArrayList is an ARRAY. Other Lists, Java arrays and Character
    // give NONE. Null fails every instanceof, so its test can sit last.
    if (value instanceof Number)
      return (JsonType.NUMBER);

    if (value instanceof CharSequence)
      return (JsonType.STRING);

    if (value instanceof Map)
      return (JsonType.OBJECT);

    if (value instanceof ArrayList<?>)
      return (JsonType.ARRAY);

    if (value instanceof Boolean)
      return (JsonType.BOOLEAN);

    if (value == null)
      return (JsonType.NULL);

    return (JsonType.NONE);
  }

  /**
   * This will convert an object to a long value. When converting strings that are not valid longs,
   * conversion will throw an JsonTypeException. When converting boolean values, true is one and false is zero.
   *
   * @param value The object to be converted.
   * @return If conversion is not possible, a JsonTypeException will be thrown.
   * @throws JsonTypeException Conversion is not possible
   */
  static public long longValue(Object value) throws JsonTypeException
  {
    // Numbers truncate toward zero: 1.9 gives 1 and -1.9 gives -1. Doubles beyond the long range
    // clamp to Long.MAX_VALUE or Long.MIN_VALUE.
    if (value instanceof Number)
      return (((Number) value).longValue());

    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
    case STRING:
      try
      {
        // parseLong rejects decimals, exponents and surrounding whitespace, so "1.5", "1e3" and "
        // 1" all throw here.
        return (Long.parseLong(value.toString()));
      }
      catch (NumberFormatException ex)
      {
        throw new JsonTypeException("Could not convert " + JsonType.STRING + "  to " + JsonType.NUMBER + ": [" + value.toString() + "]");
      }

    // Null gives 0 rather than an exception.
    case NULL:
      return (0);

    case BOOLEAN:
      return (((Boolean) value).booleanValue() ? 1 : 0);

    default:
      throw new JsonTypeException("Invalid conversion to type " + JsonType.NUMBER + " from " + jsonType);
    }
  }

  /**
   * Converts an object to a long value. When converting boolean values, true is one and false is zero. When
   * converting strings that are not valid longs, the default value is returned.
   *
   * @param value The object to be converted.
   * @param defaultValue The value to return from the conversion fails.
   * @return If conversion is not possible, the default value will be returned.
   */
  static public long longValue(Object value, long defaultValue)
  {
    if (value instanceof Number)
      return (((Number) value).longValue());

    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
    case STRING:
      try
      {
        return (Long.parseLong(value.toString()));
      }
      catch (NumberFormatException ex)
      {
        return (defaultValue);
      }

    case NULL:
      return (0);

    case BOOLEAN:
      return (((Boolean) value).booleanValue() ? 1 : 0);

    default:
      return (defaultValue);
    }
  }

  /**
   * Converts an object to an object (or Map!).
   * 
   * @param value The object to be converted.
   * @return If conversion is not possible, a JsonTypeException will be thrown.
   * @throws JsonTypeException Conversion is not possible
   */
  static public Map<String, Object> objectValue(Object value) throws JsonTypeException
  {
    // Only the Map itself is checked; neither key nor value types are.
    if (value instanceof Map<?, ?>)
      return ((Map<String, Object>) value);

    throw new JsonTypeException("Invalid conversion to type JSON " + JsonType.OBJECT + " from " + getJsonType(value));
  }

  /**
   * Converts an object to an object (or Map!).
   * 
   * @param value The object to be converted.
   * @param defaultValue The value to return from the conversion fails.
   * @return If conversion is not possible, the default value will be returned.
   */
  static public Map<String, Object> objectValue(Object value, Map<String, Object> defaultValue)
  {
    if (value instanceof Map<?, ?>)
      return ((Map<String, Object>) value);

    return (defaultValue);
  }

  /**
   * Converts an object to a string.
   * 
   * @param value The object to be converted.
   * @return If conversion is not possible, a JsonTypeException will be thrown.
   * @throws JsonTypeException Conversion is not possible
   */
  static public String stringValue(Object value) throws JsonTypeException
  {
    if (value instanceof CharSequence)
      return (value.toString());

    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
    case NUMBER:
      // Number.toString keeps the type's form: Long 1 gives "1" and Double 1.0 gives "1.0".
      return (value.toString());

    case NULL:
      // Null gives the text "null", not a Java null, in both overloads.
      return ("null");
      
    case BOOLEAN:
      return (((Boolean) value) ? "true" : "false");

    default:
      throw new JsonTypeException("Invalid conversion to type " + JsonType.STRING + " from " + jsonType);
    }
  }

  /**
   * Converts an object to a string.
   * 
   * @param value The object to be converted.
   * @param defaultValue The value to return from the conversion fails.
   * @return If conversion is not possible, the default value will be returned.
   */
  static public String stringValue(Object value, String defaultValue)
  {
    if (value instanceof CharSequence)
      return (value.toString());

    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
    case NUMBER:
      return (value.toString());

    case NULL:
      return ("null");
      
    case BOOLEAN:
      return (((Boolean) value) ? "true" : "false");

    default:
      return (defaultValue);
    }
  }

  /**
   * Converts an object to something rendered as a JSON document.
   *
   * @param jsonWriter Output stream to send the conversion to.
   * @param value The object to be converted.
   * @param precision Number of decimal places to round to.
   * @throws JsonSequenceException Malformed JSON streams to jsonWriter.
   * @throws IOException Unrecoverable output errors.
   * @throws JsonTypeException If conversion is not possible, a JsonTypeException will be thrown.
   * @throws JsonFiniteException Attempts to convert NaN or infinity.
   */
  static public void toJson(JsonWriter jsonWriter, Object value, int precision) throws JsonSequenceException,
      IOException, JsonTypeException, JsonFiniteException
  {
    // We always handle nulls the same way, emit null
    JsonType jsonType = getJsonType(value);

    switch (jsonType)
    {
    case STRING:
      jsonWriter.appendString(value.toString());
      break;

    case NUMBER:
      // Only Double and Float are written as decimals with the given precision. Every other
      // Number, such as Integer or BigDecimal, goes through longValue, so BigDecimal 2.5 is
      // written as 2.
      if ((value instanceof Double) || (value instanceof Float))
        jsonWriter.appendDouble(((Number) value).doubleValue(), precision);
      else
        jsonWriter.appendLong(((Number) value).longValue());
      break;

    case NULL:
      jsonWriter.appendNull();
      break;

    case BOOLEAN:
      jsonWriter.appendBoolean((Boolean) value);
      break;

    case ARRAY:
      jsonWriter.startArray();
      // Recursion depth follows nesting depth, and a list or map that contains itself recurses
      // until the stack overflows.
      for (Object object : (ArrayList<Object>) value)
        toJson(jsonWriter, object, precision);

      jsonWriter.endArray();
      break;

    case OBJECT:
      Map<String, Object> jsonObject = (Map<String, Object>) value;

      jsonWriter.startObject();
      // Members are written in the map's iteration order, which a HashMap does not define.
      for (Map.Entry<String, Object> entry : jsonObject.entrySet())
      {
        // Write out field name
        jsonWriter.appendLabel(entry.getKey());

        // Write out field value
        toJson(jsonWriter, entry.getValue(), precision);
      }

      jsonWriter.endObject();
      break;

    default:
      // Reached only for NONE, so value is non-null here.
      throw new JsonTypeException("Could not determine the JSON type for class " + value.getClass().getName());
     }
  }

  /**
   * Converts an object to something rendered as a JSON document as a string.
   *
   * @param value The object to be converted.
   * @param precision The number of decimal places to round floating point numbers to.
   * @return This returns a JSON document containing the object, or throws a JsonException if the object cannot be
   *         rendered as a JSON document.
   * @throws JsonException Caused by the Object value not being able to be converted to a JSON object.
   */
  static public String toJsonString(Object value, int precision) throws JsonException
  {
    // StringWriter itself never throws IOException; the catch wraps failures reported through
    // JsonWriter.
    StringWriter stringWriter = new StringWriter();
    try
    {
      JsonWriter jsonWriter = new JsonWriter(stringWriter);
      JsonObjectModel.toJson(jsonWriter, value, precision);

    }
    catch (IOException ex)
    {
      throw new JsonException(ex);
    }

    return (stringWriter.toString());
  }
  
  /**
   * Clones the JSON object.
   * 
   * @param value The object to be cloned.
   * @return If conversion is not possible, a JsonTypeException will be thrown.
   * @throws JsonTypeException Conversion is not possible
   */
  static public Object cloneJson(Object value) throws JsonTypeException
  {
    JsonType jsonType = getJsonType(value);
    switch (jsonType)
    {
     case STRING:
       // Any CharSequence, such as a StringBuilder, comes back as a new, separate String.
       return new String(value.toString());

     case NUMBER:
       // Numbers are normalised: Float becomes Double and every other Number becomes Long. Integer
       // 3 clones to Long 3 and BigDecimal 2.5 to Long 2, so equals between the original and the
       // clone can fail.
       if ((value instanceof Double) || (value instanceof Float))
         return new Double(((Number) value).doubleValue());
       else
         return new Long(((Number) value).longValue());

     case NULL:
       return null;

     case BOOLEAN:
       return new Boolean((Boolean) value);

     case ARRAY:
       // Clones are always ArrayList and HashMap whatever the source class, so a LinkedHashMap
       // loses its key order.
       ArrayList<Object> arrayList = new ArrayList<Object>();

       for (Object object : (ArrayList<Object>) value)
         arrayList.add(cloneJson(object));

       return arrayList;

    case OBJECT:
      Map<String, Object> jsonObject = (Map<String, Object>) value;
      Map<String, Object> finalObject = new HashMap<String, Object>();
      
      for (Map.Entry<String, Object> entry : jsonObject.entrySet())
      {
        finalObject.put(entry.getKey(), cloneJson(entry.getValue()));
      }    
      return finalObject;

    default:
      // A NONE value anywhere inside makes the whole clone fail.
      throw new JsonTypeException("Could not determine the JSON type for class " + value.getClass().getName());
    }    
  }
}
