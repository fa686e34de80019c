package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef;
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

@Generated(value = { "gw.xml.codegen.XmlCodeGenerator" })
@SuperTypeData( {  })
@SimplePropertyProcessing
public final class PermissionRef_PermissionKey extends XmlElement {
  public static final QName $QNAME = new QName("","permissionKey","");
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("","");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionRef_PermissionKey", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends PermissionRef_PermissionKey> get$Class() {
    return this.getClass();
  }
  
  private PermissionRef_PermissionKey(XmlElementState state) {
    super(-672352860,state);
  }
  
  public static final QName $ATTRIBUTE_QNAME_ObjectType = new QName("","objectType","");
  
  public static final QName $ATTRIBUTE_QNAME_Permission = new QName("","permission","");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKeyRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final PermissionKeyRef getTypeInstance() {
    return (PermissionKeyRef) super.get$TypeInstance().cast(PermissionKeyRef.class);
  }
  
  public final void set$TypeInstance(PermissionKeyRef param) {
    this._state.setTypeInstance(param);
  }
  
  public PermissionRef_PermissionKey() {
    this(new PermissionKeyRef());
  }
  
  public PermissionRef_PermissionKey(PermissionKeyRef impliedType) {
    super(-672352860,$QNAME,TYPE.get(),TYPEINSTANCETYPE.get(),impliedType);
  }
  
  public final void setObjectType(String param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_ObjectType",param);
  }
  
  public final void setPermission(String param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_Permission",param);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getObjectType() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(getTypeInstance(),"_ObjectType");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getPermission() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(getTypeInstance(),"_Permission");
  }
  
}
