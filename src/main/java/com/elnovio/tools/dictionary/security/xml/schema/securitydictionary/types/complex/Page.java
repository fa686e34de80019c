package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanEdit;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_CanVisit;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class Page extends AnyType {
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "Page", "");
  public static final gw.xml.XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_CanVisit = new javax.xml.namespace.QName("", "canVisit", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_CanEdit = new javax.xml.namespace.QName("", "canEdit", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PermissionRefs = new javax.xml.namespace.QName("", "permissionRefs", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Name = new javax.xml.namespace.QName("", "name", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_Mode = new javax.xml.namespace.QName("", "mode", "");
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_FileName = new javax.xml.namespace.QName("", "fileName", "");
  private static final gw.internal.xml.util.LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.Page", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public Page () {
    super( -441979353, TYPE.get() );
  }
  
  private Page (XmlTypeInstanceState state) {
    super( -441979353, state );
  }
  
  
  
  protected Page (int typeId, XmlTypeInstanceTypeDataImpl type) {
    super( typeId, type );
  }
  
  protected Page (int typeId, XmlTypeInstanceState state) {
    super( typeId, state );
  }
  
  public static gw.xml.XmlTypeInstanceTypeData asTypeData () {
    return TYPE.get();
  }
  
  public Class<? extends Page> get$Class ( ) {
    return this.getClass();
  }
  
  /**
   * There can be only one of these.
   */
  public final void setCanVisit (Page_CanVisit value) {
    TYPE.get().setPropertyValue ( this, "_CanVisit", value );
  }
  
  /**
   * There can be only one of these.
   */
  public final void setCanEdit (Page_CanEdit value) {
    TYPE.get().setPropertyValue ( this, "_CanEdit", value );
  }
  
  /**
   * There can be only one of these.
   */
  public final void setPermissionRefs (Page_PermissionRefs value) {
    TYPE.get().setPropertyValue ( this, "_PermissionRefs", value );
  }
  
  public final void setName (String value) {
    TYPE.get().setPropertyValue ( this, "_Name", value );
  }
  
  public final void setMode (String value) {
    TYPE.get().setPropertyValue ( this, "_Mode", value );
  }
  
  public final void setFileName (String value) {
    TYPE.get().setPropertyValue ( this, "_FileName", value );
  }
  
  /**
   * There can be only one of these.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final Page_CanVisit getCanVisit () {
    return (Page_CanVisit) TYPE.get().getPropertyValue ( this, "_CanVisit" );
  }
  
  /**
   * There can be only one of these.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final Page_CanEdit getCanEdit () {
    return (Page_CanEdit) TYPE.get().getPropertyValue ( this, "_CanEdit" );
  }
  
  /**
   * There can be only one of these.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final Page_PermissionRefs getPermissionRefs () {
    return (Page_PermissionRefs) TYPE.get().getPropertyValue ( this, "_PermissionRefs" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName () {
    return (String) TYPE.get().getPropertyValue ( this, "_Name" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getMode () {
    return (String) TYPE.get().getPropertyValue ( this, "_Mode" );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getFileName () {
    return (String) TYPE.get().getPropertyValue ( this, "_FileName" );
  }
  
  @Override
  public Page get$TypeInstance () {
    return this;
  }
  
  
}
