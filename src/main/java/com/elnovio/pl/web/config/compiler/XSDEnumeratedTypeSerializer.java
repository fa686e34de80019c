/*
 * Converts a scalar field's string into a value of a chosen XSDEnumeratedType class by
 * reflectively calling that class's static getTypeByName(String) method.
 */
package com.elnovio.pl.web.config.compiler;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.compiler.pb.CompiledPCFProtos;

import gw.xml.parser2.XSDEnumeratedType;

import java.lang.reflect.Method;

public class XSDEnumeratedTypeSerializer<T extends XSDEnumeratedType> implements FieldSerializer<T> {

  /**
   * The class whose static getTypeByName method is called; it is set once in the constructor.
   */
  private Class _class;

  public XSDEnumeratedTypeSerializer(Class aClass) {
    _class = aClass;
  }

  public CompiledFieldType expectedFieldType() {
    return CompiledFieldType.Scalar;
  }

  public T deserializeValue(PCFElementConfig parent, CompiledPCFProtos.Field value) {
    try {
      // The method is looked up again on every call. A missing method, an access failure or an
      // exception thrown by the lookup is wrapped in a RuntimeException, and the cast to T is
      // unchecked.
      final Method getMethod = _class.getMethod("getTypeByName", String.class);
      return (T) getMethod.invoke(null, value.getValue());
    } catch (Exception ex) {
      throw new RuntimeException(ex);
    }
  }
}
