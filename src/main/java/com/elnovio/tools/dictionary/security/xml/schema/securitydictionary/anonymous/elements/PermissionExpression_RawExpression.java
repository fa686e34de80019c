package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.StringXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {
})
public final class PermissionExpression_RawExpression extends StringXmlElement {
  public final static QName $QNAME = new QName("", "rawExpression", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_RawExpression",
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  /**
   * Gets the XmlElementTypeData for this element.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * Gets the Class for this element.
   */
  public final Class<? extends PermissionExpression_RawExpression> get$Class() {
    return this.getClass();
  }
  
  /**
   * Creates a new instance with a default type instance.
   */
  public PermissionExpression_RawExpression() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }
  
  /**
   * Creates a new instance with the specified type instance.
   */
  public PermissionExpression_RawExpression(gw.xsd.w3c.xmlschema.types.simple.String typeInstance) {
    super(913683705, $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) StringXmlElement.TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * Creates a new instance from an XmlElementState object.
   */
  private PermissionExpression_RawExpression(XmlElementState state) {
    super(913683705, state);
  }
  
  public PermissionExpression_RawExpression(String v) {
    this();
    this.set$Value(v);
  }
}
