package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

@gw.lang.SimplePropertyProcessing()
@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.xml.annotation.SuperTypeData(value={})
public final class PermissionExpressionRef_SystemPermission extends gw.xml.XmlElement {
  //========================================================================
  //  QNames and namespace
  //========================================================================
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "systemPermission", "");

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Code = new javax.xml.namespace.QName("", "code", "");

  //========================================================================
  //  Type Data
  //========================================================================
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_SystemPermission", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef.class);
  }

  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef elt) {
    _state.setTypeInstance(elt);
  }

  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_SystemPermission> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_SystemPermission>) this.getClass();
  }

  //========================================================================
  //  Constructors
  //========================================================================
  public PermissionExpressionRef_SystemPermission() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef());
  }

  public PermissionExpressionRef_SystemPermission(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef typeInstance) {
    super(-1575390206, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private PermissionExpressionRef_SystemPermission(gw.internal.xml.XmlElementState state) {
    super(-1575390206, state);
  }

  //========================================================================
  /**
   *  Attributes
   */
  //========================================================================
  public final void setCode(java.lang.String value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_Code", value);
  }

  //========================================================================
  /**
   *  Attributes
   */
  //========================================================================
  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getCode() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_Code");
  }
}
