package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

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
@SuperTypeData(PermissionRef.class)
public class PageAttributePermissionRef extends PermissionRef {
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "PageAttributePermissionRef", "");
  public static final gw.xml.XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_AttributeName = new javax.xml.namespace.QName("", "attributeName", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_SystemPermission = new javax.xml.namespace.QName("", "systemPermission", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PermissionKey = new javax.xml.namespace.QName("", "permissionKey", "");
  private static final gw.internal.xml.util.LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PageAttributePermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public PageAttributePermissionRef () {
    super( 933399055, TYPE.get() );
  }
  
  private PageAttributePermissionRef (XmlTypeInstanceState state) {
    super( 933399055, state );
  }
  
  
  
  protected PageAttributePermissionRef (int typeId, XmlTypeInstanceTypeDataImpl type) {
    super( typeId, type );
  }
  
  protected PageAttributePermissionRef (int typeId, XmlTypeInstanceState state) {
    super( typeId, state );
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData () {
    return TYPE.get();
  }
  
  @Override
  public Class<? extends PageAttributePermissionRef> get$Class ( ) {
    return this.getClass();
  }
  
  public final void setAttributeName (String value) {
    TYPE.get().setPropertyValue ( this, "_AttributeName", value );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getAttributeName () {
    return (String) TYPE.get().getPropertyValue ( this, "_AttributeName" );
  }
  
  public PageAttributePermissionRef get$TypeInstance_2 () {
    return this;
  }
  
  @Override
  public PageAttributePermissionRef get$TypeInstance () {
    return get$TypeInstance_2();
  }
  
  
}
