/*
 * A SOAP fault instance that can be thrown, since it is a RuntimeException, while keeping its
 * properties in a name-keyed map like SOAPEntity.
 */
package com.elnovio.pl.system.webservices.typeloader;

import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuObject;

import java.util.HashMap;
import java.util.Map;

public class SOAPFaultEntity extends RuntimeException implements IGosuObject, ISOAPEntity {
  private final IType _type;
  private final Map<String, Object> _props = new HashMap<String, Object>();

  public SOAPFaultEntity(IType ownersIntrinsicType) {
    _type = ownersIntrinsicType;
  }

  @Override
  public IType getIntrinsicType() {
    return _type;
  }

  @Override
  public Object getProperty(String varName) {
    return _props.get(varName);
  }

  @Override
  public void setProperty(String varName, Object value) {
    _props.put(varName, value);
  }

  /**
   * When the Message and LocalizedMessage properties are set, they override the exception's own
   * messages. toString then shows the type name, a colon and that message, e.g. "a.Fault: boom",
   * or only the type name when there is none.
   */
  @Override
  public String toString() {
    String s = _type.getName();
    String message = getLocalizedMessage();
    return (message != null) ? (s + ": " + message) : s;
  }

  @Override
  public String getLocalizedMessage() {
    String ret = (String)_props.get("LocalizedMessage");
    return ret == null ? super.getLocalizedMessage() : ret;
  }

  @Override
  public String getMessage() {
    String ret = (String)_props.get("Message");
    return ret == null ? super.getMessage() : ret;
  }
}
