package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing()
@SuppressWarnings("unchecked")
@SuperTypeData({

})
public final class SecurityDictionary_Roles
    extends gw.xml.XmlElement {
  
   
   public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "roles", "");
   public static final gw.xml.XmlNamespace $NAMESPACE = new	gw.xml.XmlNamespace("", "");

   // The elements in the schema
   public static final javax.xml.namespace.QName $ELEMENT_QNAME_Role = new javax.xml.namespace.QName("", "role", "");
  
   
   // The TypeData for this type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Roles", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

   
   // The TypeInstanceTypeData for the embedded type
   private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(
        com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);  

  /**
   * Returns the TypeInstance TypeData for this elements embedded type.
   */
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  /**
   * Use to access fields defined only on the embedded element type.
   */
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles.class);
  }
  
  /**
   * Sets the embedded element instance.
   */
  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles el) {
    _state.setTypeInstance(el);
  }
  
  /**
   * Returns the TypeData for this element.
   */
  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Roles> get$Class() {
    return (java.lang.Class<? extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Roles>) getClass();
  }

  
  /**
   * Constructs a new instance of this element.
   */
  public SecurityDictionary_Roles() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles());
  }
  
  /**
   * Constructs a new instance of this element.
   */
  public SecurityDictionary_Roles(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles el) {
    super(541239045, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), el);
  }
  
  /**
   * Constructs a new instance of this element. Used internally, should not need to be called by applications.
   */
  private SecurityDictionary_Roles(gw.internal.xml.XmlElementState state) {
    super(541239045, state);
  }

   
  /**
   * The setter method java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role> for element role.
   */
  public final void setRole(java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role> arg) { 
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_Role", arg);
  }
  @gw.lang.Autoinsert()
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  
  /**
   * The getter method java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role> for element role.
   */
  public final java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role> getRole() { 
    return (java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role>)((gw.internal.xml.XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_Role");
  }

}
