// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Int (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code int}, its value a {@code java.lang.Integer}.
 */
public class Int extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "int", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Int", "gw.xsd.w3c.xmlschema", false);

  public Int() {
    super(0, TYPE.get());
  }

  public Int(java.lang.Integer value) {
    this();
    setValue(value);
  }

  private Int(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Int(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Int(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.lang.Integer getValue() {
    return (java.lang.Integer) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.lang.Integer value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.lang.Integer get$Value() {
    return getValue();
  }

  public void set$Value(java.lang.Integer value) {
    setValue(value);
  }

  @Override
  public Int get$TypeInstance() {
    return this;
  }
}
