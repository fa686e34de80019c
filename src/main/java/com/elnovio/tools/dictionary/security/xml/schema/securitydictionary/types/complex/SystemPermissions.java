package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SystemPermissions_SystemPermission;

import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.xml.namespace.QName;

@SuperTypeData( AnyType.class )
@SimplePropertyProcessing
@javax.annotation.Generated( "gw.xml.codegen.XmlCodeGenerator" )
public class SystemPermissions extends AnyType {

  public static final QName $QNAME = new QName( "", "SystemPermissions", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  //QNames of elements and attributes
  public static final QName $ELEMENT_QNAME_SystemPermission = new QName( "", "systemPermission", "" );

  //~ Static methods ..................................................................................................

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissions", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData) TYPE.get();
  }

  //~ Constructors ....................................................................................................

  public SystemPermissions() {
    super( -315076035, TYPE.get() );
  }


  private SystemPermissions( gw.internal.xml.XmlTypeInstanceState type ) {
    super( -315076035, type );
  }

  protected SystemPermissions( int identifier, gw.internal.xml.XmlTypeInstanceTypeDataImpl type ) {
    super( identifier, type );
  }

  protected SystemPermissions( int identifier, gw.internal.xml.XmlTypeInstanceState type ) {
    super( identifier, type );
  }

  //~ Methods .........................................................................................................

  public java.lang.Class<? extends SystemPermissions> get$Class() {
    return getClass();
  }

  public final void setSystemPermission( java.util.List<SystemPermissions_SystemPermission> systemPermission ) {
    TYPE.get().setPropertyValue( this, "_SystemPermission", systemPermission );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final java.util.List<SystemPermissions_SystemPermission> getSystemPermission() {
    return (java.util.List<SystemPermissions_SystemPermission>) TYPE.get().getPropertyValue( this, "_SystemPermission" );
  }

  @Override
  public SystemPermissions get$TypeInstance() {
    return (SystemPermissions) this;
  }

}
