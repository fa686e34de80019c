package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuppressWarnings("unchecked")
@SuperTypeData({

})
public final class SecurityDictionary_PermissionKeys
    extends gw.xml.XmlElement {
  
   
   public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "permissionKeys", "");
   public static final gw.xml.XmlNamespace $NAMESPACE = new	gw.xml.XmlNamespace("", "");

   // The elements in the schema
   public static final javax.xml.namespace.QName $ELEMENT_QNAME_PermissionKey = new javax.xml.namespace.QName("", "permissionKey", "");
  
   
   // The TypeData for this type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_PermissionKeys", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

   
   // The TypeInstanceTypeData for the embedded type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);  

  /**
   * Returns the TypeInstance TypeData for this elements embedded type.
   */
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  /**
   * Use to access fields defined only on the embedded element type.
   */
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys.class);
  }
  
  /**
   * Sets the embedded element instance.
   */
  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys el) {
    _state.setTypeInstance(el);
  }
  
  /**
   * Returns the TypeData for this element.
   */
  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_PermissionKeys> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_PermissionKeys>) getClass();
  }

  
  /**
   * Constructs a new instance of this element.
   */
  public SecurityDictionary_PermissionKeys() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys());
  }
  
  /**
   * Constructs a new instance of this element.
   */
  public SecurityDictionary_PermissionKeys(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys el) {
    super(-1463901925, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), el);
  }
  
  /**
   * Constructs a new instance of this element. Used internally, should not need to be called by applications.
   */
  private SecurityDictionary_PermissionKeys(gw.internal.xml.XmlElementState state) {
    super(-1463901925, state);
  }

   
  /**
   * The setter method java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey> for element permissionKey.
   */
  public final void setPermissionKey(java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey> arg) { 
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_PermissionKey", arg);
  }
  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  
  /**
   * The getter method java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey> for element permissionKey.
   */
  public final java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey> getPermissionKey() { 
    return (java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey>)((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_PermissionKey");
  }

}
