// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Integer (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code integer}, its value a {@code java.math.BigInteger}.
 */
public class Integer extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "integer", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Integer", "gw.xsd.w3c.xmlschema", false);

  public Integer() {
    super(0, TYPE.get());
  }

  public Integer(java.math.BigInteger value) {
    this();
    setValue(value);
  }

  private Integer(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Integer(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Integer(int typeId, XmlTypeInstanceState state) {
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
  public Integer get$TypeInstance() {
    return this;
  }
}
