/*
 * Maps an XmlSimpleValue's value type to a Gosu type, running Bootstrap initialization when the
 * class loads.
 */
package gw.xml.enhancements;

import gw.lang.reflect.IType;
import gw.xml.TypeRefUtil;
import gw.xml.XmlSimpleValue;

import manifold.internal.runtime.Bootstrap;

public class GwXmlSimpleValueEnhancement {
  private static XmlSimpleValue ENHANCED$TYPE;

  static {
    Bootstrap.init();
  }

  public static IType getGosuValueType(XmlSimpleValue simpleValue) {
    // A null simpleValue passes a null type ref to TypeRefUtil instead of failing here.
    return TypeRefUtil.getGosuTypeForTypeRef(simpleValue == null ? null : simpleValue.getValueType());
  }
}
