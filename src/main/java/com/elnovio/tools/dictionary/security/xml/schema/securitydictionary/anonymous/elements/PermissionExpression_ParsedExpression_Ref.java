package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionRef;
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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {
})
public final class PermissionExpression_ParsedExpression_Ref extends XmlElement {
  public final static QName $QNAME = new QName("", "ref", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  /**
   * The qualified name (QName) for the <code>systemPermission</code> element.
   */
  public final static QName $ELEMENT_QNAME_SystemPermission = new QName("", "systemPermission", "");
  /**
   * The qualified name (QName) for the <code>permissionKey</code> element.
   */
  public final static QName $ELEMENT_QNAME_PermissionKey = new QName("", "permissionKey", "");
  /**
   * The qualified name (QName) for the <code>expression</code> attribute.
   */
  public final static QName $ATTRIBUTE_QNAME_Expression = new QName("", "expression", "");
  
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpression_ParsedExpression_Ref",
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionRef",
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
  public final PermissionExpressionRef get$TypeInstance_2() {
    return (PermissionExpressionRef) super.get$TypeInstance().cast(PermissionExpressionRef.class);
  }
  
  /**
   * Sets the type instance for this element.
   */
  public final void set$TypeInstance(PermissionExpressionRef typeInstance) {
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
  public final Class<? extends PermissionExpression_ParsedExpression_Ref> get$Class() {
    return this.getClass();
  }
  
  /**
   * Creates a new instance with a default type instance.
   */
  public PermissionExpression_ParsedExpression_Ref() {
    this(new PermissionExpressionRef());
  }
  
  /**
   * Creates a new instance with the specified type instance.
   */
  public PermissionExpression_ParsedExpression_Ref(PermissionExpressionRef typeInstance) {
    super(519097988, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * Creates a new instance from an XmlElementState object.
   */
  private PermissionExpression_ParsedExpression_Ref(XmlElementState state) {
    super(519097988, state);
  }
  
  // accessors
  /**
   * Sets the value of the <code>systemPermission</code> property.
   */
  public final void setSystemPermission(PermissionExpressionRef_SystemPermission value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_SystemPermission", value);
  }
  
  /**
   * Sets the value of the <code>permissionKey</code> property.
   */
  public final void setPermissionKey(PermissionExpressionRef_PermissionKey value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_PermissionKey", value);
  }
  
  /**
   * Sets the value of the <code>expression</code> attribute.
   */
  public final void setExpression(String value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Expression", value);
  }
  
  /**
   * Gets the value of the <code>systemPermission</code> property.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final PermissionExpressionRef_SystemPermission getSystemPermission() {
    return (PermissionExpressionRef_SystemPermission) ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_SystemPermission");
  }
  
  /**
   * Gets the value of the <code>permissionKey</code> property.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final PermissionExpressionRef_PermissionKey getPermissionKey() {
    return (PermissionExpressionRef_PermissionKey) ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_PermissionKey");
  }
  
  /**
   * Gets the value of the <code>expression</code> attribute.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getExpression() {
    return (String) ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Expression");
  }
}
