// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Float (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code float}, its value a {@code java.lang.Float}.
 */
public class Float extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "float", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Float", "gw.xsd.w3c.xmlschema", false);

  public Float() {
    super(0, TYPE.get());
  }

  public Float(java.lang.Float value) {
    this();
    setValue(value);
  }

  private Float(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Float(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Float(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.lang.Float getValue() {
    return (java.lang.Float) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(java.lang.Float value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public java.lang.Float get$Value() {
    return getValue();
  }

  public void set$Value(java.lang.Float value) {
    setValue(value);
  }

  @Override
  public Float get$TypeInstance() {
    return this;
  }
}
