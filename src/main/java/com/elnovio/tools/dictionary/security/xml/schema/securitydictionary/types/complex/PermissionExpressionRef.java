package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_PermissionKey;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionExpressionRef_SystemPermission;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstance;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(PermissionExpressionPart.class)
public class PermissionExpressionRef extends PermissionExpressionPart {
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "PermissionExpressionRef", "");
  public static final gw.xml.XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_SystemPermission = new javax.xml.namespace.QName("", "systemPermission", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PermissionKey = new javax.xml.namespace.QName("", "permissionKey", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Expression = new javax.xml.namespace.QName("", "expression", "");
  private static final gw.internal.xml.util.LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionExpressionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public PermissionExpressionRef () {
    super( 1477113524, TYPE.get() );
  }
  
  private PermissionExpressionRef (XmlTypeInstanceState state) {
    super( 1477113524, state );
  }
  
  
  
  protected PermissionExpressionRef (int typeId, XmlTypeInstanceTypeDataImpl type) {
    super( typeId, type );
  }
  
  protected PermissionExpressionRef (int typeId, XmlTypeInstanceState state) {
    super( typeId, state );
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData () {
    return TYPE.get();
  }
  
  @Override
  public Class<? extends PermissionExpressionRef> get$Class ( ) {
    return this.getClass();
  }
  
  public final void setSystemPermission (PermissionExpressionRef_SystemPermission value) {
    TYPE.get().setPropertyValue ( this, "_SystemPermission", value );
  }
  
  public final void setPermissionKey (PermissionExpressionRef_PermissionKey value) {
    TYPE.get().setPropertyValue ( this, "_PermissionKey", value );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final PermissionExpressionRef_SystemPermission getSystemPermission () {
    return (PermissionExpressionRef_SystemPermission) TYPE.get().getPropertyValue ( this, "_SystemPermission" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final PermissionExpressionRef_PermissionKey getPermissionKey () {
    return (PermissionExpressionRef_PermissionKey) TYPE.get().getPropertyValue ( this, "_PermissionKey" );
  }
  
  public PermissionExpressionRef get$TypeInstance_2 () {
    return this;
  }
  
  @Override
  public PermissionExpressionRef get$TypeInstance () {
    return get$TypeInstance_2();
  }
  
  
}
