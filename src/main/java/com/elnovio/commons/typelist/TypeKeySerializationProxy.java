/*
 * Serializable form of a typekey that keeps only the list's relative name and the code. On
 * deserialization, readResolve looks both up through the typelist factory and returns the key
 * found there in place of this object.
 */
package com.elnovio.commons.typelist;

import com.elnovio.commons.metadata.MetadataDependencies;

import gw.entity.ITypeList;
import gw.entity.TypeKey;

import java.io.InvalidObjectException;
import java.io.Serializable;

public final class TypeKeySerializationProxy implements Serializable
{
  private static final long serialVersionUID = 2651629171305877551L;

  private final String _typeList;
  private final String _typeCode;

  public TypeKeySerializationProxy(TypeKey typeKey)
  {
    _typeList = typeKey.getListName();
    _typeCode = typeKey.getCode();
  }

  private Object readResolve() throws InvalidObjectException
  {
    ITypeList<?> typeList = MetadataDependencies.getTypelistTypeFactory().getTypeListIntrinsicType(_typeList);
    // A missing list or code raises InvalidObjectException, which makes the deserialization fail.
    if (typeList == null)
      throw new InvalidObjectException(String.format("Could not find typelist with name \"%s\"", _typeList));
    TypeKey typeKey = typeList.getTypeKey(_typeCode);
    if (typeKey == null)
      throw new InvalidObjectException(String.format("Could not find typekey with code \"%s\" on typelist %s",
          _typeCode, _typeList));
    return typeKey;
  }
}
