package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.xml.namespace.QName;

@SuperTypeData( PermissionRef.class )
@SimplePropertyProcessing
@javax.annotation.Generated( "gw.xml.codegen.XmlCodeGenerator" )
public class ScreenElementPermissionRef extends PermissionRef {

  public static final QName $QNAME = new QName( "", "ScreenElementPermissionRef", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  //QNames of elements and attributes
  public static final QName $ATTRIBUTE_QNAME_ElementName = new QName( "", "elementName", "" );
  public static final QName $ATTRIBUTE_QNAME_AttributeName = new QName( "", "attributeName", "" );
  public static final QName $ELEMENT_QNAME_SystemPermission = new QName( "", "systemPermission", "" );
  public static final QName $ELEMENT_QNAME_PermissionKey = new QName( "", "permissionKey", "" );

  //~ Static methods ..................................................................................................

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.ScreenElementPermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData) TYPE.get();
  }

  //~ Constructors ....................................................................................................

  public ScreenElementPermissionRef() {
    super( -857370932, TYPE.get() );
  }


  private ScreenElementPermissionRef( gw.internal.xml.XmlTypeInstanceState type ) {
    super( -857370932, type );
  }

  protected ScreenElementPermissionRef( int identifier, gw.internal.xml.XmlTypeInstanceTypeDataImpl type ) {
    super( identifier, type );
  }

  protected ScreenElementPermissionRef( int identifier, gw.internal.xml.XmlTypeInstanceState type ) {
    super( identifier, type );
  }

  //~ Methods .........................................................................................................

  @Override
  public java.lang.Class<? extends ScreenElementPermissionRef> get$Class() {
    return getClass();
  }

  public final void setElementName( String elementName ) {
    TYPE.get().setPropertyValue( this, "_ElementName", elementName );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getElementName() {
    return (String) TYPE.get().getPropertyValue( this, "_ElementName" );
  }

  public final void setAttributeName( String attributeName ) {
    TYPE.get().setPropertyValue( this, "_AttributeName", attributeName );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final String getAttributeName() {
    return (String) TYPE.get().getPropertyValue( this, "_AttributeName" );
  }

  public ScreenElementPermissionRef get$TypeInstance_2() {
    return this;
  }

  @Override
  public ScreenElementPermissionRef get$TypeInstance() {
    return get$TypeInstance_2();
  }

}
