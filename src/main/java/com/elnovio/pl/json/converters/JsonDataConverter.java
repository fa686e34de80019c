package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.lang.reflect.IType;

/**
 * Used to convert back and forth between JSON and Java object values.
 */
public interface JsonDataConverter
{
  /**
   * Answers true if this converter accepts the given type
   */
  boolean canAcceptType( IType type );

  /**
   * Answers true if this converter knows how to convert this value.
   */
  boolean canAcceptValue( Object value );

  /**
   * Returns all of the types that this JsonDataConverter can handle.
   */
  IType[] getAcceptedTypes();

  /**
   * Returns the type that this JsonDataConverter maps to.
   */
  IType getObjectType();

  /**
   * Converts a value to a JSON node. The converters in this package return Java null, not a JSON
   * null node, when the value is null.
   */
  JsonNode objectToJson( Object value );

  /**
   * Converts a string value into a Java object.
   * @param stringValue String to convert into an object.
   * @return Object java object associated with the string.
   */
  Object stringToObject( String stringValue ) throws JsonDataConversionException;
}
