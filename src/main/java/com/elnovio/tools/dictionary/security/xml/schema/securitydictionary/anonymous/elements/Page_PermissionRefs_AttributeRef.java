package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PageAttributePermissionRef;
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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated( "gw.xml.codegen.XmlCodeGenerator" )
@SimplePropertyProcessing
@SuperTypeData( {
  
} )
public final class Page_PermissionRefs_AttributeRef extends XmlElement {

  public static final QName $QNAME = new QName( "", "attributeRef", "" );
  public static final XmlNamespace $NAMESPACE = new XmlNamespace( "", "" );
  public static final QName $ATTRIBUTE_QNAME_AttributeName = new QName( "", "attributeName", "" );
  public static final QName $ELEMENT_QNAME_SystemPermission = new QName( "", "systemPermission", "" );
  public static final QName $ELEMENT_QNAME_PermissionKey = new QName( "", "permissionKey", "" );
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Page_PermissionRefs_AttributeRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PageAttributePermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false );

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final PageAttributePermissionRef get$TypeInstance() {
    return (PageAttributePermissionRef)super.get$TypeInstance().cast(PageAttributePermissionRef.class);
  }

  public final void set$TypeInstance( PageAttributePermissionRef _$TypeInstance ) {
    this._state.setTypeInstance( _$TypeInstance );
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  @SuppressWarnings({"unchecked"})
  public final Class<? extends Page_PermissionRefs_AttributeRef> get$Class() {
    return (Class<? extends Page_PermissionRefs_AttributeRef>)this.getClass();
  }

  public Page_PermissionRefs_AttributeRef() {
    this( new PageAttributePermissionRef() );
  }


  public Page_PermissionRefs_AttributeRef( PageAttributePermissionRef type ) {
    super( -480728792, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), type );
  }

  private Page_PermissionRefs_AttributeRef(XmlElementState state) {
    super( -480728792, state );
  }



  final public void setAttributeName(String attributeName) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_AttributeName", attributeName );
  }


  final public void setSystemPermission(PermissionRef_SystemPermission systemPermission) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_SystemPermission", systemPermission );
  }


  final public void setPermissionKey(PermissionRef_PermissionKey permissionKey) {
    TYPEINSTANCETYPE.get().setPropertyValue( get$TypeInstance(), "_PermissionKey", permissionKey );
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public java.lang.String getAttributeName() {
    return (java.lang.String)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_AttributeName");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission getSystemPermission() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_SystemPermission)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_SystemPermission");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  final public com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey getPermissionKey() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey)TYPEINSTANCETYPE.get().getPropertyValue( get$TypeInstance(), "_PermissionKey");
  }

}
