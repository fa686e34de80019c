// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.simple.Base64Binary (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.simple;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

/**
 * XML Schema's simple type {@code base64Binary}, its value a {@code byte[]}.
 */
public class Base64Binary extends XmlTypeInstance {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://www.w3.org/2001/XMLSchema", "base64Binary", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Base64Binary", "gw.xsd.w3c.xmlschema", false);

  public Base64Binary() {
    super(0, TYPE.get());
  }

  public Base64Binary(byte[] value) {
    this();
    setValue(value);
  }

  private Base64Binary(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected Base64Binary(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected Base64Binary(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public byte[] getValue() {
    return (byte[]) TYPE.get().getPropertyValue(this, "Value");
  }

  public void setValue(byte[] value) {
    TYPE.get().setPropertyValue(this, "Value", value);
  }

  public byte[] get$Value() {
    return getValue();
  }

  public void set$Value(byte[] value) {
    setValue(value);
  }

  @Override
  public Base64Binary get$TypeInstance() {
    return this;
  }
}
