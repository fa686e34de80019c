// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Long (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code long}, its value a {@code java.lang.Long}.
 */
public class Long extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "long", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Long", "gw.xsd.w3c.xmlschema", false);

  public Long() {
    super(0, TYPE.get());
  }

  public Long(java.lang.Long value) {
    this();
    setValue(value);
  }

  private Long(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Long(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Long(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.lang.Long getValue() {
    return (java.lang.Long) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.lang.Long value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.lang.Long get$Value() {
    return getValue();
  }

  public void set$Value(java.lang.Long value) {
    setValue(value);
  }

  @Override
  public Long get$TypeInstance() {
    return this;
  }
}
