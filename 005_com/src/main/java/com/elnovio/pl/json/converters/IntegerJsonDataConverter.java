/*
 * Converts between JSON and int-sized Java values: byte, short and int values are written as JSON
 * integer nodes, and strings are parsed into Integer after an all-zero fraction is dropped. Any
 * parse failure is reported as a JsonDataConversionException, and the fraction trimming is shared
 * with the long converter.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.IntNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.java.JavaTypes;

public class IntegerJsonDataConverter extends BaseJsonDataConverter
{
  public static final IntegerJsonDataConverter INSTANCE = new IntegerJsonDataConverter();

  private IntegerJsonDataConverter()
  {
    super( JavaTypes.INTEGER(), JavaTypes.pINT(), JavaTypes.INTEGER(),
           JavaTypes.pBYTE(), JavaTypes.BYTE(),
           JavaTypes.pSHORT(), JavaTypes.SHORT() );
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    return value instanceof Integer || value instanceof Short || value instanceof Byte;
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    // Short and Byte also pass canAcceptValue, and Number.intValue widens them, so a Byte 7
    // becomes the JSON int 7.
    return value == null ? null : IntNode.valueOf( ((Number)value).intValue() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    try
    {
      // Values with trailing zeros after a '.', e.g. "0.00", choke
      // java's Integer.parseInt(), so we fudge around it a little here.
      stringValue = trimTrailingZeros( stringValue );
      // Values outside the int range, such as "3000000000", and fractions like "1.5" make parseInt
      // throw, and a null input fails inside trimTrailingZeros; the catch below turns each of
      // these into a JsonDataConversionException.
      return Integer.parseInt( stringValue );
    }
    catch( RuntimeException ex )
    {
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.IntegerJsonDataConverterError" );
    }
  }

  public static String trimTrailingZeros( String stringValue )
  {
    if( !stringValue.contains( "." ) )
    {
      return stringValue;
    }
    int lastIndex = stringValue.lastIndexOf( '.' );
    // The fraction is stripped only when every character after the last '.' is '0': "12.00" and
    // "12." both give "12", while "12.50" is returned unchanged.
    for( int i = lastIndex + 1; i < stringValue.length(); i++ )
    {
      if( stringValue.charAt( i ) != '0' )
      {
        return stringValue;
      }
    }
    return stringValue.substring( 0, lastIndex );
  }
}
