// Stand-in for the scripting-language runtime's gw.xsd.w3c.xmlschema.types.complex.AnyType (not in the repo, no registry serves it): only the members this code calls.
package gw.xsd.w3c.xmlschema.types.complex;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;

import javax.xml.namespace.QName;

/**
 * XML Schema's {@code anyType}: any attributes, any children, any text. The base of the generated complex types.
 */
public class AnyType extends XmlTypeInstance {

  public static final QName $QNAME = new QName("http://www.w3.org/2001/XMLSchema", "anyType", "xs");

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.complex.AnyType", "gw.xsd.w3c.xmlschema", false);

  public AnyType() {
    super(0, TYPE.get());
  }

  private AnyType(XmlTypeInstanceState state) {
    super(0, state);
  }

  protected AnyType(int typeId, XmlTypeInstanceTypeDataImpl type) {
    super(typeId, type);
  }

  protected AnyType(int typeId, XmlTypeInstanceState state) {
    super(typeId, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  @Override
  public AnyType get$TypeInstance() {
    return this;
  }
}
