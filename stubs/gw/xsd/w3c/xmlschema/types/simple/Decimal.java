// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Decimal (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code decimal}, its value a {@code java.math.BigDecimal}.
 */
public class Decimal extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "decimal", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Decimal", "gw.xsd.w3c.xmlschema", false);

  public Decimal() {
    super(0, TYPE.get());
  }

  public Decimal(java.math.BigDecimal value) {
    this();
    setValue(value);
  }

  private Decimal(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Decimal(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Decimal(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.math.BigDecimal getValue() {
    return (java.math.BigDecimal) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.math.BigDecimal value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.math.BigDecimal get$Value() {
    return getValue();
  }

  public void set$Value(java.math.BigDecimal value) {
    setValue(value);
  }

  @Override
  public Decimal get$TypeInstance() {
    return this;
  }
}
