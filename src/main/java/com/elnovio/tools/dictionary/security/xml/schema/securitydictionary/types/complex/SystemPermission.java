package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.xml.namespace.QName;

@SuperTypeData( SystemPermissionRef.class )
@SimplePropertyProcessing
@javax.annotation.Generated( "gw.xml.codegen.XmlCodeGenerator" )
public class SystemPermission extends SystemPermissionRef {

  public static final QName $QNAME = new QName( "", "SystemPermission", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  //QNames of elements and attributes
  public static final QName $ATTRIBUTE_QNAME_UnlocalizedName = new QName( "", "unlocalizedName", "" );
  public static final QName $ATTRIBUTE_QNAME_Description = new QName( "", "description", "" );
  public static final QName $ATTRIBUTE_QNAME_Retired = new QName( "", "retired", "" );
  public static final QName $ATTRIBUTE_QNAME_Code = new QName( "", "code", "" );

  //~ Static methods ..................................................................................................

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermission", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData) TYPE.get();
  }

  //~ Constructors ....................................................................................................

  public SystemPermission() {
    super( 821120246, TYPE.get() );
  }


  private SystemPermission( gw.internal.xml.XmlTypeInstanceState type ) {
    super( 821120246, type );
  }

  protected SystemPermission( int identifier, gw.internal.xml.XmlTypeInstanceTypeDataImpl type ) {
    super( identifier, type );
  }

  protected SystemPermission( int identifier, gw.internal.xml.XmlTypeInstanceState type ) {
    super( identifier, type );
  }

  //~ Methods .........................................................................................................

  @Override
  public java.lang.Class<? extends SystemPermission> get$Class() {
    return getClass();
  }

  public final void setUnlocalizedName( String unlocalizedName ) {
    TYPE.get().setPropertyValue( this, "_UnlocalizedName", unlocalizedName );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getUnlocalizedName() {
    return (String) TYPE.get().getPropertyValue( this, "_UnlocalizedName" );
  }

  public final void setDescription( String description ) {
    TYPE.get().setPropertyValue( this, "_Description", description );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getDescription() {
    return (String) TYPE.get().getPropertyValue( this, "_Description" );
  }

  public final void setRetired( Boolean retired ) {
    TYPE.get().setPropertyValue( this, "_Retired", retired );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final Boolean getRetired() {
    return (Boolean) TYPE.get().getPropertyValue( this, "_Retired" );
  }

  public SystemPermission get$TypeInstance_2() {
    return this;
  }

  @Override
  public SystemPermission get$TypeInstance() {
    return get$TypeInstance_2();
  }

}
