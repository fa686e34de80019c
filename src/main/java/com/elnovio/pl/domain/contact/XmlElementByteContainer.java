/*
 * Stores an XML element as its serialized bytes plus its runtime type, and rebuilds it on demand
 * by calling that type's parse(byte[]) method through Gosu reflection. A null element leaves the
 * type null, so getElement returns null; getIntrinsicType reports the container parameterized by
 * the stored type.
 */
package com.elnovio.pl.domain.contact;

import gw.lang.reflect.IMethodCallHandler;
import gw.lang.reflect.IMethodInfo;
import gw.lang.reflect.IType;
import gw.lang.reflect.ITypeInfo;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.gs.IGosuObject;
import gw.lang.reflect.java.JavaTypes;
import gw.xml.XmlElement;

public class XmlElementByteContainer<T extends XmlElement>
    implements IGosuObject
{
  public static <T extends XmlElement> XmlElementByteContainer<T> getContainerForElement(T element)
  {
    XmlElementByteContainer<T> c = new XmlElementByteContainer<T>();
    if (element != null)
    {
      c._type = TypeSystem.getFromObject(element);
      c._data = element.bytes();
    }
    return c;
  }

  public T getElement()
  {
    if (_type == null)
    {
      return null;
    }
    ITypeInfo typeInfo = _type.getTypeInfo();
    IMethodInfo method = typeInfo.getMethod("parse", new IType[]{JavaTypes.pBYTE().getArrayType()});
    IMethodCallHandler callHandler = method.getCallHandler();
    // Null is passed as the receiver, so parse is invoked without an instance.
    return (T) callHandler.handleCall(null, _data);
  }

  public IType getIntrinsicType()
  {
    return TypeSystem.get(XmlElementByteContainer.class).getParameterizedType(new IType[]{_type});
  }

  private byte[] _data = null;
  private IType _type;
}
