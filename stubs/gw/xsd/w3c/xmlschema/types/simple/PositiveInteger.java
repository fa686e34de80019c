// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.PositiveInteger (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code positiveInteger}, its value a {@code java.math.BigInteger}.
 */
public class PositiveInteger extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "positiveInteger", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.PositiveInteger", "gw.xsd.w3c.xmlschema", false);

  public PositiveInteger() {
    super(0, TYPE.get());
  }

  public PositiveInteger(java.math.BigInteger value) {
    this();
    setValue(value);
  }

  private PositiveInteger(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected PositiveInteger(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected PositiveInteger(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.math.BigInteger getValue() {
    return (java.math.BigInteger) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.math.BigInteger value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.math.BigInteger get$Value() {
    return getValue();
  }

  public void set$Value(java.math.BigInteger value) {
    setValue(value);
  }

  @Override
  public PositiveInteger get$TypeInstance() {
    return this;
  }
}
