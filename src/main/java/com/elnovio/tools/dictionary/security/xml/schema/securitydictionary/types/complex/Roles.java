package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Roles_Role;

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
public class Roles extends AnyType {

  public static final QName $QNAME = new QName( "", "Roles", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  //QNames of elements and attributes
  public static final QName $ELEMENT_QNAME_Role = new QName( "", "role", "" );

  //~ Static methods ..................................................................................................

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl>TYPE = new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Roles", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData) TYPE.get();
  }

  //~ Constructors ....................................................................................................

  public Roles() {
    super( -814189019, TYPE.get() );
  }


  private Roles( gw.internal.xml.XmlTypeInstanceState type ) {
    super( -814189019, type );
  }

  protected Roles( int identifier, gw.internal.xml.XmlTypeInstanceTypeDataImpl type ) {
    super( identifier, type );
  }

  protected Roles( int identifier, gw.internal.xml.XmlTypeInstanceState type ) {
    super( identifier, type );
  }

  //~ Methods .........................................................................................................

  public java.lang.Class<? extends Roles> get$Class() {
    return getClass();
  }

  public final void setRole( java.util.List<Roles_Role> role ) {
    TYPE.get().setPropertyValue( this, "_Role", role );
  }
  @Autocreate( Callable.class )
  @Autoinsert
  public final java.util.List<Roles_Role> getRole() {
    return (java.util.List<Roles_Role>) TYPE.get().getPropertyValue( this, "_Role" );
  }

  @Override
  public Roles get$TypeInstance() {
    return (Roles) this;
  }

}
