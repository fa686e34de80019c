package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuppressWarnings("unchecked")
@SuperTypeData({

})
public final class Role_Permissions_SystemPermission
    extends gw.xml.XmlElement {
  
   
   public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "systemPermission", "");
   public static final gw.xml.XmlNamespace $NAMESPACE = new	gw.xml.XmlNamespace("", "");

   // The attributes in the schema
   public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Code = new javax.xml.namespace.QName("", "code", "");
  
   
   // The TypeData for this type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions_SystemPermission", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

   
   // The TypeInstanceTypeData for the embedded type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);  

  /**
   * Returns the TypeInstance TypeData for this elements embedded type.
   */
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  /**
   * Use to access fields defined only on the embedded element type.
   */
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef.class);
  }
  
  /**
   * Sets the embedded element instance.
   */
  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef el) {
    _state.setTypeInstance(el);
  }
  
  /**
   * Returns the TypeData for this element.
   */
  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions_SystemPermission> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions_SystemPermission>) getClass();
  }

  
  /**
   * Constructs a new instance of this element.
   */
  public Role_Permissions_SystemPermission() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef());
  }
  
  /**
   * Constructs a new instance of this element.
   */
  public Role_Permissions_SystemPermission(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef el) {
    super(-727644079, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), el);
  }
  
  /**
   * Constructs a new instance of this element. Used internally, should not need to be called by applications.
   */
  private Role_Permissions_SystemPermission(gw.internal.xml.XmlElementState state) {
    super(-727644079, state);
  }
  
   
   /**
    * The setter method java.lang.String for attribute code.
    */
   public final void setCode(java.lang.String arg) { 
      ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_Code", arg);
   }
   @gw.lang.Autoinsert()
   @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  
   /**
    * The getter method java.lang.String for attribute code.
    */
   public final java.lang.String getCode() { 
      return (java.lang.String)((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_Code");
   }

}
