package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

@gw.lang.SimplePropertyProcessing()
@javax.annotation.Generated("gw.xml.codegen.XmlCodeGenerator")
@gw.xml.annotation.SuperTypeData(value={})
public final class Pages_Page extends gw.xml.XmlElement {
  //========================================================================
  //  QNames and namespace
  //========================================================================
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "page", "");

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_CanVisit = new javax.xml.namespace.QName("", "canVisit", "");

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_CanEdit = new javax.xml.namespace.QName("", "canEdit", "");

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PermissionRefs = new javax.xml.namespace.QName("", "permissionRefs", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Mode = new javax.xml.namespace.QName("", "mode", "");

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_FileName = new javax.xml.namespace.QName("", "fileName", "");

  //========================================================================
  //  Type Data
  //========================================================================
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page.class);
  }

  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page elt) {
    _state.setTypeInstance(elt);
  }

  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Pages_Page>) this.getClass();
  }

  //========================================================================
  //  Constructors
  //========================================================================
  public Pages_Page() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page());
  }

  public Pages_Page(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page typeInstance) {
    super(1347216891, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private Pages_Page(gw.internal.xml.XmlElementState state) {
    super(1347216891, state);
  }

  //========================================================================
  /**
   *  Elements
   */
  //========================================================================
  public final void setCanVisit(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanVisit value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_CanVisit", value);
  }

  public final void setCanEdit(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanEdit value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_CanEdit", value);
  }

  public final void setPermissionRefs(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_PermissionRefs", value);
  }

  public final void setName(java.lang.String value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_Name", value);
  }

  public final void setMode(java.lang.String value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_Mode", value);
  }

  public final void setFileName(java.lang.String value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance(), "_FileName", value);
  }

  //========================================================================
  /**
   *  Elements
   */
  //========================================================================
  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanVisit getCanVisit() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanVisit) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_CanVisit");
  }

  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanEdit getCanEdit() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanEdit) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_CanEdit");
  }

  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs getPermissionRefs() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_PermissionRefs");
  }

  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getName() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_Name");
  }

  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getMode() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_Mode");
  }

  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getFileName() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue( get$TypeInstance(), "_FileName");
  }

}
