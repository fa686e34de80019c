// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.QName (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code QName}, its value a {@code javax.xml.namespace.QName}.
 */
public class QName extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "QName", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.QName", "gw.xsd.w3c.xmlschema", false);

  public QName() {
    super(0, TYPE.get());
  }

  public QName(javax.xml.namespace.QName value) {
    this();
    setValue(value);
  }

  private QName(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected QName(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected QName(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public javax.xml.namespace.QName getValue() {
    return (javax.xml.namespace.QName) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(javax.xml.namespace.QName value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public javax.xml.namespace.QName get$Value() {
    return getValue();
  }

  public void set$Value(javax.xml.namespace.QName value) {
    setValue(value);
  }

  @Override
  public QName get$TypeInstance() {
    return this;
  }
}
