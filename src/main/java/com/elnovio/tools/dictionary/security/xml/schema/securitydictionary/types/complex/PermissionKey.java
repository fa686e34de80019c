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

import javax.annotation.Generated;

@Generated( "gw.xml.codegen.XmlCodeGenerator" )
@SimplePropertyProcessing()
@SuperTypeData( com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef.class )
public class PermissionKey extends com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef {

  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "", "PermissionKey", "" );

  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "", "" );

  public static final javax.xml.namespace.QName $ELEMENT_QNAME_RelatedPermissions = new javax.xml.namespace.QName( "", "relatedPermissions", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Description = new javax.xml.namespace.QName( "", "description", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_ObjectBased = new javax.xml.namespace.QName( "", "objectBased", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_ObjectType = new javax.xml.namespace.QName( "", "objectType", "" );

  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Permission = new javax.xml.namespace.QName( "", "permission", "" );

  protected PermissionKey( int PERMISSION_KEY_Type_Id, XmlTypeInstanceTypeDataImpl type ) {
    super(PERMISSION_KEY_Type_Id, type );
  }

  protected PermissionKey( int PERMISSION_KEY_Type_Id, XmlTypeInstanceState state ) {
    super(PERMISSION_KEY_Type_Id, state );
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public PermissionKey() {
    super( PERMISSION_KEY_Type_Id, TYPE.get() );
  }

  private PermissionKey( XmlTypeInstanceState state ) {
    super( PERMISSION_KEY_Type_Id, state );
  }

  private static final int PERMISSION_KEY_Type_Id = 580606328;

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar)new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKey", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  @Override
  public Class<? extends PermissionKey> get$Class() {
    return this.getClass();
  };

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKey_RelatedPermissions getRelatedPermissions() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKey_RelatedPermissions)TYPE.get().getPropertyValue(this, "_RelatedPermissions");
  }

  public final void setRelatedPermissions(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKey_RelatedPermissions value) {
    TYPE.get().setPropertyValue(this, "_RelatedPermissions", value);
  }

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final java.lang.String getDescription() {
    return (java.lang.String)TYPE.get().getPropertyValue(this, "_Description");
  }

  public final void setDescription(java.lang.String value) {
    TYPE.get().setPropertyValue(this, "_Description", value);
  }

  @Autocreate( java.util.concurrent.Callable.class )
  @Autoinsert()
  public final java.lang.Boolean getObjectBased() {
    return (java.lang.Boolean)TYPE.get().getPropertyValue(this, "_ObjectBased");
  }

  public final void setObjectBased(java.lang.Boolean value) {
    TYPE.get().setPropertyValue(this, "_ObjectBased", value);
  }

  @Override
  public PermissionKey get$TypeInstance() {
    return this;
  }
}
