// Stand-in for the scripting-language runtime's gw.internal.xml.simplevalues.BooleanXmlElement (not in the repo, no registry serves it): only the members this code calls.
package gw.internal.xml.simplevalues;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.xml.XmlElement;

import javax.xml.namespace.QName;

/**
 * Base of generated elements whose content is an XML Schema {@code boolean}.
 */
public abstract class BooleanXmlElement extends XmlElement {

  public static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
          new InitTypeLockingLazyVar(null, "gw.xsd.w3c.xmlschema.types.simple.Boolean", "gw.xsd.w3c.xmlschema", false);

  protected BooleanXmlElement(int typeId, QName qname, XmlElementTypeDataImpl type, XmlTypeInstanceTypeDataImpl typeInstanceType,
                           gw.xsd.w3c.xmlschema.types.simple.Boolean typeInstance) {
    super(typeId, qname, type, typeInstanceType, typeInstance);
  }

  protected BooleanXmlElement(int typeId, XmlElementState state) {
    super(typeId, state);
  }

  @Override
  public gw.xsd.w3c.xmlschema.types.simple.Boolean get$TypeInstance() {
    return super.get$TypeInstance().cast(gw.xsd.w3c.xmlschema.types.simple.Boolean.class);
  }

  public java.lang.Boolean get$Value() {
    return get$TypeInstance().getValue();
  }

  public void set$Value(java.lang.Boolean value) {
    get$TypeInstance().setValue(value);
  }
}
