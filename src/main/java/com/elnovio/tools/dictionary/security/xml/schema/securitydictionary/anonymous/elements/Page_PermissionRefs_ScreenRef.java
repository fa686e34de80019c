package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

@gw.lang.SimplePropertyProcessing()
@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.xml.annotation.SuperTypeData(value={})
public final class Page_PermissionRefs_ScreenRef extends gw.xml.XmlElement {
  //========================================================================
  //  QNames and namespace
  //========================================================================
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "screenRef", "");

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_ElementName = new javax.xml.namespace.QName("", "elementName", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_AttributeName = new javax.xml.namespace.QName("", "attributeName", "");

  //========================================================================
  //  Type Data
  //========================================================================
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_ScreenRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef.class);
  }

  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef elt) {
    _state.setTypeInstance(elt);
  }

  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_ScreenRef> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_ScreenRef>) this.getClass();
  }

  //========================================================================
  //  Constructors
  //========================================================================
  public Page_PermissionRefs_ScreenRef() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef());
  }

  public Page_PermissionRefs_ScreenRef(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef typeInstance) {
    super(-914077354, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private Page_PermissionRefs_ScreenRef(gw.internal.xml.XmlElementState state) {
    super(-914077354, state);
  }

  //========================================================================
  //  Elements
  //========================================================================
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_SystemPermission = new javax.xml.namespace.QName("", "systemPermission", "");

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PermissionKey = new javax.xml.namespace.QName("", "permissionKey", "");

  //========================================================================
  /**
   *  Attributes
   */
  //========================================================================
  public final void setElementName(java.lang.String value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_ElementName", value);
  }

  public final void setAttributeName(java.lang.String value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_AttributeName", value);
  }

  //========================================================================
  /**
   *  Elements
   */
  //========================================================================
  public final void setSystemPermission(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_SystemPermission", value);
  }

  public final void setPermissionKey(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_PermissionKey", value);
  }

  //========================================================================
  /**
   *  Attributes
   */
  //========================================================================
  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getElementName() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_ElementName");
  }

  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getAttributeName() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_AttributeName");
  }

  //========================================================================
  /**
   *  Elements
   */
  //========================================================================
  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission getSystemPermission() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_SystemPermission");
  }

  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey getPermissionKey() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_PermissionKey");
  }

}
