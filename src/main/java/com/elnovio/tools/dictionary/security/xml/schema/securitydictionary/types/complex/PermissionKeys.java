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
public class PermissionKeys extends AnyType {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "PermissionKeys", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PermissionKey = new javax.xml.namespace.QName( "", "permissionKey", "" );

  protected PermissionKeys( int PERMISSION_KEYS_Type_Id, XmlTypeInstanceTypeDataImpl type ) {
    super(PERMISSION_KEYS_Type_Id, type );
  }

  protected PermissionKeys( int PERMISSION_KEYS_Type_Id, XmlTypeInstanceState state ) {
    super(PERMISSION_KEYS_Type_Id, state );
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public PermissionKeys() {
    super( PERMISSION_KEYS_Type_Id, TYPE.get() );
  }

  private PermissionKeys( XmlTypeInstanceState state ) {
    super( PERMISSION_KEYS_Type_Id, state );
  }

  private static final int PERMISSION_KEYS_Type_Id = 818927099;

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeys", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  public Class<? extends PermissionKeys> get$Class() {
    return this.getClass();
  };

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey> getPermissionKey() {
    return (java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey>)TYPE.get().getPropertyValue(this, "_PermissionKey");
  }

  public final void setPermissionKey(java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey> value) {
    TYPE.get().setPropertyValue(this, "_PermissionKey", value);
  }

  @Override
  public PermissionKeys get$TypeInstance() {
    return this;
  }
}
