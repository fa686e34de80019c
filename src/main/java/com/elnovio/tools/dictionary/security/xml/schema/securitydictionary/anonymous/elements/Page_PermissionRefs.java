package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( "gw.xml.codegen.XmlCodeGenerator" )
@SimplePropertyProcessing
@SuperTypeData( {
  
} )
public final class Page_PermissionRefs extends XmlElement {

  public static final QName $QNAME = new QName( "", "permissionRefs", "" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );
  public static final QName $ELEMENT_QNAME_AttributeRef = new QName( "", "attributeRef", "" );
  public static final QName $ELEMENT_QNAME_ScreenRef = new QName( "", "screenRef", "" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs get$TypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs)super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs.class);
  }

  public final void set$TypeInstance( com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs _$TypeInstance ) {
    this._state.setTypeInstance( _$TypeInstance );
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  @SuppressWarnings({"unchecked"})
  public final Class<? extends Page_PermissionRefs> get$Class() {
    return (Class<? extends Page_PermissionRefs>)this.getClass();
  }

  public Page_PermissionRefs() {
    this( new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs() );
  }


  public Page_PermissionRefs( com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Page_PermissionRefs type ) {
    super( 1464018926, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), type );
  }

  private Page_PermissionRefs(XmlElementState state) {
    super( 1464018926, state );
  }



  final public void setAttributeRef(java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_AttributeRef> attributeRef) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_AttributeRef", attributeRef );
  }


  final public void setScreenRef(java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_ScreenRef> screenRef) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_ScreenRef", screenRef );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_AttributeRef> getAttributeRef() {
    return (java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_AttributeRef>)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_AttributeRef");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_ScreenRef> getScreenRef() {
    return (java.util.List<com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_ScreenRef>)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_ScreenRef");
  }

}
