// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Boolean (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code boolean}, its value a {@code java.lang.Boolean}.
 */
public class Boolean extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "boolean", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Boolean", "gw.xsd.w3c.xmlschema", false);

  public Boolean() {
    super(0, TYPE.get());
  }

  public Boolean(java.lang.Boolean value) {
    this();
    setValue(value);
  }

  private Boolean(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Boolean(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Boolean(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.lang.Boolean getValue() {
    return (java.lang.Boolean) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.lang.Boolean value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.lang.Boolean get$Value() {
    return getValue();
  }

  public void set$Value(java.lang.Boolean value) {
    setValue(value);
  }

  @Override
  public Boolean get$TypeInstance() {
    return this;
  }
}
