// Stand-in for the scripting-language runtime's gw.internal.xml.simplevalues.StringXmlElement (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.simplevalues;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlElement;

import javax.xml.namespace.QName;

/**
 * Base of generated elements whose content is an XML Schema {@code string}.
 */
public abstract class StringXmlElement extends XmlElement {

  public static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.String", "gw.xsd.w3c.xmlschema", false);

  protected StringXmlElement(int typeId, QName qname, XmlElementTypeDataImpl type, XmlTypeInstanceTypeDataImpl typeInstanceType,
                           gw.xsd.w3c.xmlschema.types.simple.String typeInstance) {
    super(typeId, qname, type, typeInstanceType, typeInstance);
  }

  protected StringXmlElement(int typeId, XmlElementState state) {
    super(typeId, state);
  }

  @Override
  public gw.xsd.w3c.xmlschema.types.simple.String get$TypeInstance() {
    return super.get$TypeInstance().cast(gw.xsd.w3c.xmlschema.types.simple.String.class);
  }

  public java.lang.String get$Value() {
    return get$TypeInstance().getValue();
  }

  public void set$Value(java.lang.String value) {
    get$TypeInstance().setValue(value);
  }
}
