/*
 * A plain SOAP entity instance whose type is fixed at construction. Its property values live in a
 * hash map keyed by variable name, where unset names read as null and setting a name replaces the
 * old value.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuObject;

import java.util.HashMap;
import java.util.Map;

public class SOAPEntity implements IGosuObject, ISOAPEntity {
  private final IType _type;
  private final Map<String,Object> _props = new HashMap<String, Object>();

  public SOAPEntity( IType ownersIntrinsicType )
  {
    _type = ownersIntrinsicType;
  }

  public IType getIntrinsicType()
  {
    return _type;
  }

  public String toString()
  {
    return getIntrinsicType().getName() + " instance";
  }

  public Object getProperty( String varName )
  {
    return _props.get( varName );
  }

  public void setProperty( String varName, Object value )
  {
    _props.put( varName, value );
  }
}
