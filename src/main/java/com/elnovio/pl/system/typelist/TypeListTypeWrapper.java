/*
 * Converts typekeys of one typelist to and from their XSD string form. toStorage reads the TypeKey
 * Code property through the type system, and fromStorage calls the typelist type's get(String)
 * with a null receiver on the stored code. fromStorage throws IllegalArgumentException when no
 * typekey matches.
 */
package com.elnovio.pl.system.typelist;

import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;
import gw.xml.xsd.typewrapper.XSDTypeWrapper;

public class TypeListTypeWrapper extends XSDTypeWrapper {

  private IType _type;

  public TypeListTypeWrapper(IType type) {
    _type = type;
  }

  @Override
  public String toStorage(Object value) {
    return (String) TypeSystem.getByFullName("gw.entity.TypeKey").getTypeInfo().getProperty("Code").getAccessor().getValue(value);
  }

  @Override
  public Object fromStorage(Object value) {
    Object ret = _type.getTypeInfo().getMethod("get", new IType[] {IJavaType.STRING}).getCallHandler().handleCall(null, new Object[] {value});
    if (ret == null) {
      throw new IllegalArgumentException(value + " is not a valid " + _type.getName());
    }
    return ret;
  }

  public IType getType() {
    return _type;
  }
}
