// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Date (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code date}, its value a {@code java.util.Date}.
 */
public class Date extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "date", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Date", "gw.xsd.w3c.xmlschema", false);

  public Date() {
    super(0, TYPE.get());
  }

  public Date(java.util.Date value) {
    this();
    setValue(value);
  }

  private Date(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Date(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Date(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.util.Date getValue() {
    return (java.util.Date) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.util.Date value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.util.Date get$Value() {
    return getValue();
  }

  public void set$Value(java.util.Date value) {
    setValue(value);
  }

  @Override
  public Date get$TypeInstance() {
    return this;
  }
}
