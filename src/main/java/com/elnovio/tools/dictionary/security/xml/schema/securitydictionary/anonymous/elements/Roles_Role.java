package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuppressWarnings("unchecked")
@SuperTypeData({

})
public final class Roles_Role
    extends gw.xml.XmlElement {
  
   
   public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "role", "");
   public static final gw.xml.XmlNamespace $NAMESPACE = new	gw.xml.XmlNamespace("", "");

   // The elements in the schema
   public static final javax.xml.namespace.QName $ELEMENT_QNAME_Permissions = new javax.xml.namespace.QName("", "permissions", "");
   
   // The attributes in the schema
   public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_PublicId = new javax.xml.namespace.QName("", "publicId", "");
   public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");
   public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Description = new javax.xml.namespace.QName("", "description", "");
  
   
   // The TypeData for this type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

   
   // The TypeInstanceTypeData for the embedded type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);  

  /**
   * Returns the TypeInstance TypeData for this elements embedded type.
   */
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  /**
   * Use to access fields defined only on the embedded element type.
   */
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role.class);
  }
  
  /**
   * Sets the embedded element instance.
   */
  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role el) {
    _state.setTypeInstance(el);
  }
  
  /**
   * Returns the TypeData for this element.
   */
  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role>) getClass();
  }

  
  /**
   * Constructs a new instance of this element.
   */
  public Roles_Role() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role());
  }
  
  /**
   * Constructs a new instance of this element.
   */
  public Roles_Role(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role el) {
    super(1543821449, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), el);
  }
  
  /**
   * Constructs a new instance of this element. Used internally, should not need to be called by applications.
   */
  private Roles_Role(gw.internal.xml.XmlElementState state) {
    super(1543821449, state);
  }
  
   
   /**
    * The setter method com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions for element permissions.
    */
   public final void setPermissions(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions arg) { 
      ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_Permissions", arg);
   }
   
   
   /**
    * The setter method java.lang.String for attribute publicId.
    */
   public final void setPublicId(java.lang.String arg) { 
      ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_PublicId", arg);
   }
   
   
   /**
    * The setter method java.lang.String for attribute name.
    */
   public final void setName(java.lang.String arg) { 
      ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_Name", arg);
   }
   
   
   /**
    * The setter method java.lang.String for attribute description.
    */
   public final void setDescription(java.lang.String arg) { 
      ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_Description", arg);
   }
   @gw.lang.Autoinsert()
   @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  
   /**
    * The getter method com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions for element permissions.
    */
   public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions getPermissions() { 
      return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions)((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_Permissions");
   }
   @gw.lang.Autoinsert()
   @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  
   /**
    * The getter method java.lang.String for attribute publicId.
    */
   public final java.lang.String getPublicId() { 
      return (java.lang.String)((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_PublicId");
   }
   @gw.lang.Autoinsert()
   @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  
   /**
    * The getter method java.lang.String for attribute name.
    */
   public final java.lang.String getName() { 
      return (java.lang.String)((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_Name");
   }
   @gw.lang.Autoinsert()
   @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  
   /**
    * The getter method java.lang.String for attribute description.
    */
   public final java.lang.String getDescription() { 
      return (java.lang.String)((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_Description");
   }

}
