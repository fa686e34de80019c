package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Pages;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_PermissionKeys;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Roles;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_SystemPermissions;

import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;
import gw.xml.date.XmlDateTime;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.xml.namespace.QName;

@SuperTypeData( AnyType.class )
@SimplePropertyProcessing
@javax.annotation.Generated( "gw.xml.codegen.XmlCodeGenerator" )
public class SecurityDictionary extends AnyType {

  public static final QName $QNAME = new QName( "", "SecurityDictionary", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  //QNames of elements and attributes
  public static final QName $ELEMENT_QNAME_SystemPermissions = new QName( "", "systemPermissions", "" );
  public static final QName $ELEMENT_QNAME_Roles = new QName( "", "roles", "" );
  public static final QName $ELEMENT_QNAME_PermissionKeys = new QName( "", "permissionKeys", "" );
  public static final QName $ELEMENT_QNAME_Pages = new QName( "", "pages", "" );
  public static final QName $ATTRIBUTE_QNAME_AppName = new QName( "", "appName", "" );
  public static final QName $ATTRIBUTE_QNAME_AppVersion = new QName( "", "appVersion", "" );
  public static final QName $ATTRIBUTE_QNAME_Created = new QName( "", "created", "" );

  //~ Static methods ..................................................................................................

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SecurityDictionary", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData) TYPE.get();
  }

  //~ Constructors ....................................................................................................

  public SecurityDictionary() {
    super( -1594288754, TYPE.get() );
  }


  private SecurityDictionary( gw.internal.xml.XmlTypeInstanceState type ) {
    super( -1594288754, type );
  }

  protected SecurityDictionary( int identifier, gw.internal.xml.XmlTypeInstanceTypeDataImpl type ) {
    super( identifier, type );
  }

  protected SecurityDictionary( int identifier, gw.internal.xml.XmlTypeInstanceState type ) {
    super( identifier, type );
  }

  //~ Methods .........................................................................................................

  public java.lang.Class<? extends SecurityDictionary> get$Class() {
    return getClass();
  }

  public final void setSystemPermissions( SecurityDictionary_SystemPermissions systemPermissions ) {
    TYPE.get().setPropertyValue( this, "_SystemPermissions", systemPermissions );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final SecurityDictionary_SystemPermissions getSystemPermissions() {
    return (SecurityDictionary_SystemPermissions) TYPE.get().getPropertyValue( this, "_SystemPermissions" );
  }

  public final void setRoles( SecurityDictionary_Roles roles ) {
    TYPE.get().setPropertyValue( this, "_Roles", roles );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final SecurityDictionary_Roles getRoles() {
    return (SecurityDictionary_Roles) TYPE.get().getPropertyValue( this, "_Roles" );
  }

  public final void setPermissionKeys( SecurityDictionary_PermissionKeys permissionKeys ) {
    TYPE.get().setPropertyValue( this, "_PermissionKeys", permissionKeys );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final SecurityDictionary_PermissionKeys getPermissionKeys() {
    return (SecurityDictionary_PermissionKeys) TYPE.get().getPropertyValue( this, "_PermissionKeys" );
  }

  public final void setPages( SecurityDictionary_Pages pages ) {
    TYPE.get().setPropertyValue( this, "_Pages", pages );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final SecurityDictionary_Pages getPages() {
    return (SecurityDictionary_Pages) TYPE.get().getPropertyValue( this, "_Pages" );
  }

  public final void setAppName( String appName ) {
    TYPE.get().setPropertyValue( this, "_AppName", appName );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getAppName() {
    return (String) TYPE.get().getPropertyValue( this, "_AppName" );
  }

  public final void setAppVersion( String appVersion ) {
    TYPE.get().setPropertyValue( this, "_AppVersion", appVersion );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getAppVersion() {
    return (String) TYPE.get().getPropertyValue( this, "_AppVersion" );
  }

  public final void setCreated( XmlDateTime created ) {
    TYPE.get().setPropertyValue( this, "_Created", created );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final XmlDateTime getCreated() {
    return (XmlDateTime) TYPE.get().getPropertyValue( this, "_Created" );
  }

  @Override
  public SecurityDictionary get$TypeInstance() {
    return (SecurityDictionary) this;
  }

}
