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
public class PermissionRef extends AnyType {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "PermissionRef", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_SystemPermission = new javax.xml.namespace.QName( "", "systemPermission", "" );

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PermissionKey = new javax.xml.namespace.QName( "", "permissionKey", "" );

  protected PermissionRef( int PERMISSION_REF_Type_Id, XmlTypeInstanceTypeDataImpl type ) {
    super(PERMISSION_REF_Type_Id, type );
  }

  protected PermissionRef( int PERMISSION_REF_Type_Id, XmlTypeInstanceState state ) {
    super(PERMISSION_REF_Type_Id, state );
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public PermissionRef() {
    super( PERMISSION_REF_Type_Id, TYPE.get() );
  }

  private PermissionRef( XmlTypeInstanceState state ) {
    super( PERMISSION_REF_Type_Id, state );
  }

  private static final int PERMISSION_REF_Type_Id = 580613036;

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  public Class<? extends PermissionRef> get$Class() {
    return this.getClass();
  };

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission getSystemPermission() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission)TYPE.get().getPropertyValue(this, "_SystemPermission");
  }

  public final void setSystemPermission(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission value) {
    TYPE.get().setPropertyValue(this, "_SystemPermission", value);
  }

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey getPermissionKey() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey)TYPE.get().getPropertyValue(this, "_PermissionKey");
  }

  public final void setPermissionKey(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey value) {
    TYPE.get().setPropertyValue(this, "_PermissionKey", value);
  }

  @Override
  public PermissionRef get$TypeInstance() {
    return this;
  }
}
