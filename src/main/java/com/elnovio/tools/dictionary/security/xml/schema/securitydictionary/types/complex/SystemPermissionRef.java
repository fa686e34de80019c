package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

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
public class SystemPermissionRef extends AnyType {

  public static final QName $QNAME = new QName( "", "SystemPermissionRef", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  //QNames of elements and attributes
  public static final QName $ATTRIBUTE_QNAME_Code = new QName( "", "code", "" );

  //~ Static methods ..................................................................................................

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData) TYPE.get();
  }

  //~ Constructors ....................................................................................................

  public SystemPermissionRef() {
    super( -2140387395, TYPE.get() );
  }


  private SystemPermissionRef( gw.internal.xml.XmlTypeInstanceState type ) {
    super( -2140387395, type );
  }

  protected SystemPermissionRef( int identifier, gw.internal.xml.XmlTypeInstanceTypeDataImpl type ) {
    super( identifier, type );
  }

  protected SystemPermissionRef( int identifier, gw.internal.xml.XmlTypeInstanceState type ) {
    super( identifier, type );
  }

  //~ Methods .........................................................................................................

  public java.lang.Class<? extends SystemPermissionRef> get$Class() {
    return getClass();
  }

  public final void setCode( String code ) {
    TYPE.get().setPropertyValue( this, "_Code", code );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getCode() {
    return (String) TYPE.get().getPropertyValue( this, "_Code" );
  }

  @Override
  public SystemPermissionRef get$TypeInstance() {
    return (SystemPermissionRef) this;
  }

}
