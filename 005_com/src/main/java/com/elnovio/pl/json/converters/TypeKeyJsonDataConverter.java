/*
 * Converts the typekeys of one typelist to and from their code strings. Unlike the other
 * converters it has no shared instance: each instance is bound to a single typelist and accepts
 * only typekeys of that list. On reading it looks the code up in that list and throws an error
 * that names the typelist and, for short lists, also lists its codes.
 */
package com.elnovio.pl.json.converters;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;

import gw.api.json.mapping.JsonDataConversionException;
import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.util.stream.Collectors;

public class TypeKeyJsonDataConverter extends BaseJsonDataConverter
{
  private static final int MESSAGE_THRESHOLD = 50;
  private final ITypeList _typeList;

  public TypeKeyJsonDataConverter( ITypeList typeList )
  {
    super( typeList, typeList );
    _typeList = typeList;
  }

  @Override
  public boolean canAcceptValue( Object value )
  {
    // A typekey from a different typelist is rejected even if its code also exists in this one.
    return value instanceof TypeKey && ((TypeKey)value).getIntrinsicType().equals( _typeList );
  }

  @Override
  public JsonNode objectToJson( Object value )
  {
    return value == null ? null : TextNode.valueOf( ((TypeKey)value).getCode() );
  }

  @Override
  public Object stringToObject( String stringValue )
  {
    TypeKey typeKey = _typeList.getTypeKey( stringValue );
    if( typeKey == null )
    {
      // Typelists with more than MESSAGE_THRESHOLD keys get a shorter message without the options.
      if( _typeList.getTypeKeys( false ).size() > MESSAGE_THRESHOLD )
      {
        // With 51 or more keys only the typelist name is reported; a list of exactly 50 keys still
        // gets its codes listed.
        throw new JsonDataConversionException( "Java.Json.Runtime.Error.TypekeyJsonDataConverterError",_typeList.getName() );
      }

      // No match; throw an error listing the expected typelist values to make resolution easier for the caller.
      throw new JsonDataConversionException( "Java.Json.Runtime.Error.TypekeyWithValuesJsonDataConverterError",
                                             _typeList.getName(),
                                             _typeList.getTypeKeys( false ).stream().map( tk -> ((TypeKey)tk).getCode() ).collect(
                                               Collectors.toList() ).toString() );
    }
    return typeKey;
  }

  public ITypeList getTypeList()
  {
    return _typeList;
  }
}
