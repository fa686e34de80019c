// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.NMTOKEN (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code NMTOKEN}, its value a {@code java.lang.String}.
 */
public class NMTOKEN extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "NMTOKEN", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.NMTOKEN", "gw.xsd.w3c.xmlschema", false);

  public NMTOKEN() {
    super(0, TYPE.get());
  }

  public NMTOKEN(java.lang.String value) {
    this();
    setValue(value);
  }

  private NMTOKEN(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected NMTOKEN(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected NMTOKEN(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.lang.String getValue() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.lang.String value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.lang.String get$Value() {
    return getValue();
  }

  public void set$Value(java.lang.String value) {
    setValue(value);
  }

  @Override
  public NMTOKEN get$TypeInstance() {
    return this;
  }
}
