package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.annotation.Generated;

@Generated( "gw.xml.codegen.XmlCodeGenerator" )
@SimplePropertyProcessing()
@SuperTypeData( AnyType.class )
public class Role extends AnyType {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "Role", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Permissions = new javax.xml.namespace.QName( "", "permissions", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_PublicId = new javax.xml.namespace.QName( "", "publicId", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName( "", "name", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Description = new javax.xml.namespace.QName( "", "description", "" );

  protected Role( int ROLE_Type_Id, XmlTypeInstanceTypeDataImpl type ) {
    super(ROLE_Type_Id, type );
  }

  protected Role( int ROLE_Type_Id, XmlTypeInstanceState state ) {
    super(ROLE_Type_Id, state );
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Role() {
    super( ROLE_Type_Id, TYPE.get() );
  }

  private Role( XmlTypeInstanceState state ) {
    super( ROLE_Type_Id, state );
  }

  private static final int ROLE_Type_Id = -441906162;

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Role", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  public Class<? extends Role> get$Class() {
    return this.getClass();
  };

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions getPermissions() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions)TYPE.get().getPropertyValue(this, "_Permissions");
  }

  public final void setPermissions(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions value) {
    TYPE.get().setPropertyValue(this, "_Permissions", value);
  }

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final java.lang.String getPublicId() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_PublicId");
  }

  public final void setPublicId(java.lang.String value) {
    TYPE.get().setPropertyValue(this, "_PublicId", value);
  }

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final java.lang.String getName() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_Name");
  }

  public final void setName(java.lang.String value) {
    TYPE.get().setPropertyValue(this, "_Name", value);
  }

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final java.lang.String getDescription() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_Description");
  }

  public final void setDescription(java.lang.String value) {
    TYPE.get().setPropertyValue(this, "_Description", value);
  }

  @Override
  public Role get$TypeInstance() {
    return this;
  }
}
