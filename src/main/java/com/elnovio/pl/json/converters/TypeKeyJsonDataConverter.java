/*
 * Converts typekeys of one type list to their code strings and back. Unlike the other converters,
 * it is not a singleton: each instance is bound to the ITypeList given to its constructor. An
 * unknown code produces an error that lists the valid codes when the list is small.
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
  /**
   * Largest number of typekeys whose codes are still spelled out in the error message.
   */
  private final static int MESSAGE_THRESHOLD = 50;

  private final ITypeList _typeList;

  public TypeKeyJsonDataConverter(ITypeList typeList)
  {
    super(typeList, typeList);
    _typeList = typeList;
  }

  @Override
  public boolean canAcceptValue(Object value)
  {
    // A TypeKey from a different type list is rejected even though it is a TypeKey, so each
    // instance handles only its own list.
    return value instanceof TypeKey && (((TypeKey) value).getIntrinsicType()).equals(_typeList);
  }

  @Override
  public JsonNode objectToJson(Object value)
  {
    return value == null ? null : TextNode.valueOf(((TypeKey) value).getCode());
  }

  @Override
  public TypeKey stringToObject(String stringValue)
  {
    // A null result means the code is not in this list, and it leads to one of the two errors
    // below.
    TypeKey typeKey = _typeList.getTypeKey(stringValue);
    if (typeKey == null) {
      // With 12 keys, all 12 codes appear in the message, formatted like "[a, b, c]". With 51
      // keys, only the list name is given, which keeps messages short.
      if (_typeList.getTypeKeys(false).size() <= MESSAGE_THRESHOLD) {
        throw new JsonDataConversionException("Java.Json.Runtime.Error.TypekeyWithValuesJsonDataConverterError",
            _typeList.getName(),
            _typeList.getTypeKeys(false)
                .stream()
                .map(tk -> ((TypeKey) tk).getCode())
                .collect(Collectors.toList())
                .toString());
      } else {
        throw new JsonDataConversionException("Java.Json.Runtime.Error.TypekeyJsonDataConverterError", _typeList.getName());
      }
    }
    return typeKey ;
  }

  public ITypeList getTypeList()
  {
    return _typeList;
  }
}
