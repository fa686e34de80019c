package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

@gw.lang.SimplePropertyProcessing()
@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.xml.annotation.SuperTypeData(value={})
public final class PermissionExpressionRef_PermissionKey extends gw.xml.XmlElement {
  //========================================================================
  //  QNames and namespace
  //========================================================================
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "permissionKey", "");

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_ObjectType = new javax.xml.namespace.QName("", "objectType", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Permission = new javax.xml.namespace.QName("", "permission", "");

  //========================================================================
  //  Type Data
  //========================================================================
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_PermissionKey", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef.class);
  }

  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef elt) {
    _state.setTypeInstance(elt);
  }

  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_PermissionKey> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_PermissionKey>) this.getClass();
  }

  //========================================================================
  //  Constructors
  //========================================================================
  public PermissionExpressionRef_PermissionKey() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef());
  }

  public PermissionExpressionRef_PermissionKey(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef typeInstance) {
    super(675245548, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private PermissionExpressionRef_PermissionKey(gw.internal.xml.XmlElementState state) {
    super(675245548, state);
  }

  //========================================================================
  /**
   *  Attributes
   */
  //========================================================================
  public final void setObjectType(java.lang.String value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_ObjectType", value);
  }

  public final void setPermission(java.lang.String value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_Permission", value);
  }

  //========================================================================
  /**
   *  Attributes
   */
  //========================================================================
  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getObjectType() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_ObjectType");
  }

  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getPermission() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_Permission");
  }
}
