// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Double (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code double}, its value a {@code java.lang.Double}.
 */
public class Double extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "double", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Double", "gw.xsd.w3c.xmlschema", false);

  public Double() {
    super(0, TYPE.get());
  }

  public Double(java.lang.Double value) {
    this();
    setValue(value);
  }

  private Double(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Double(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Double(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.lang.Double getValue() {
    return (java.lang.Double) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.lang.Double value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.lang.Double get$Value() {
    return getValue();
  }

  public void set$Value(java.lang.Double value) {
    setValue(value);
  }

  @Override
  public Double get$TypeInstance() {
    return this;
  }
}
