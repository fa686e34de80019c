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
public class PermissionKeyRef extends AnyType {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "PermissionKeyRef", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_ObjectType = new javax.xml.namespace.QName( "", "objectType", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Permission = new javax.xml.namespace.QName( "", "permission", "" );

  protected PermissionKeyRef( int PERMISSION_KEY_REF_Type_Id, XmlTypeInstanceTypeDataImpl type ) {
    super(PERMISSION_KEY_REF_Type_Id, type );
  }

  protected PermissionKeyRef( int PERMISSION_KEY_REF_Type_Id, XmlTypeInstanceState state ) {
    super(PERMISSION_KEY_REF_Type_Id, state );
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public PermissionKeyRef() {
    super( PERMISSION_KEY_REF_Type_Id, TYPE.get() );
  }

  private PermissionKeyRef( XmlTypeInstanceState state ) {
    super( PERMISSION_KEY_REF_Type_Id, state );
  }

  private static final int PERMISSION_KEY_REF_Type_Id = 1009898491;

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  public Class<? extends PermissionKeyRef> get$Class() {
    return this.getClass();
  };

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final java.lang.String getObjectType() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_ObjectType");
  }

  public final void setObjectType(java.lang.String value) {
    TYPE.get().setPropertyValue(this, "_ObjectType", value);
  }

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final java.lang.String getPermission() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_Permission");
  }

  public final void setPermission(java.lang.String value) {
    TYPE.get().setPropertyValue(this, "_Permission", value);
  }

  @Override
  public PermissionKeyRef get$TypeInstance() {
    return this;
  }
}
