package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {
})
public final class PermissionExpression_ParsedExpression extends XmlElement {
  public final static QName $QNAME = new QName("", "parsedExpression", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  /**
   * The qualified name (QName) for the <code>ref</code> element.
   */
  public final static QName $ELEMENT_QNAME_Ref = new QName("", "ref", "");
  /**
   * The qualified name (QName) for the <code>text</code> element.
   */
  public final static QName $ELEMENT_QNAME_Text = new QName("", "text", "");
  
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression",
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression",
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  /**
   * Gets the default xsi type for this element.
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  /**
   * Gets the type instance for this element.
   */
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression get$TypeInstance_2() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression.class);
  }
  
  /**
   * Sets the type instance for this element.
   */
  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression typeInstance) {
    _state.setTypeInstance(typeInstance);
  }
  
  /**
   * Gets the XmlElementTypeData for this element.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * Gets the Class for this element.
   */
  public final Class<? extends PermissionExpression_ParsedExpression> get$Class() {
    return this.getClass();
  }
  
  /**
   * Creates a new instance with a default type instance.
   */
  public PermissionExpression_ParsedExpression() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression());
  }
  
  /**
   * Creates a new instance with the specified type instance.
   */
  public PermissionExpression_ParsedExpression(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionExpression_ParsedExpression typeInstance) {
    super(1256474320, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * Creates a new instance from an XmlElementState object.
   */
  private PermissionExpression_ParsedExpression(XmlElementState state) {
    super(1256474320, state);
  }
  
  // accessors
  /**
   * Sets the value of the <code>ref</code> array.
   */
  public final void setRef(java.util.List<PermissionExpression_ParsedExpression_Ref> value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Ref", value);
  }
  
  /**
   * Sets the value of the <code>text</code> array.
   */
  public final void setText(java.util.List<PermissionExpression_ParsedExpression_Text> value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Text", value);
  }
  
  /**
   * Gets the value of the <code>ref</code> array.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final java.util.List<PermissionExpression_ParsedExpression_Ref> getRef() {
    return (java.util.List<PermissionExpression_ParsedExpression_Ref>) ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Ref");
  }
  
  /**
   * Gets the value of the <code>text</code> array.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final java.util.List<PermissionExpression_ParsedExpression_Text> getText() {
    return (java.util.List<PermissionExpression_ParsedExpression_Text>) ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Text");
  }
}
