package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKey;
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
public final class PermissionKeys_PermissionKey extends XmlElement {
  public static final QName $QNAME = new QName("","permissionKey","");
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("","");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKeys_PermissionKey", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends PermissionKeys_PermissionKey> get$Class() {
    return this.getClass();
  }
  
  private PermissionKeys_PermissionKey(XmlElementState state) {
    super(-978436987,state);
  }
  
  public static final QName $ELEMENT_QNAME_RelatedPermissions = new QName("","relatedPermissions","");
  
  public static final QName $ATTRIBUTE_QNAME_Description = new QName("","description","");
  
  public static final QName $ATTRIBUTE_QNAME_ObjectBased = new QName("","objectBased","");
  
  public static final QName $ATTRIBUTE_QNAME_ObjectType = new QName("","objectType","");
  
  public static final QName $ATTRIBUTE_QNAME_Permission = new QName("","permission","");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.PermissionKey", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final PermissionKey getTypeInstance() {
    return (PermissionKey) super.get$TypeInstance().cast(PermissionKey.class);
  }
  
  public final void set$TypeInstance(PermissionKey param) {
    this._state.setTypeInstance(param);
  }
  
  public PermissionKeys_PermissionKey() {
    this(new PermissionKey());
  }
  
  public PermissionKeys_PermissionKey(PermissionKey impliedType) {
    super(-978436987,$QNAME,TYPE.get(),TYPEINSTANCETYPE.get(),impliedType);
  }
  
  public final void setRelatedPermissions(PermissionKey_RelatedPermissions param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_RelatedPermissions",param);
  }
  
  public final void setDescription(String param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_Description",param);
  }
  
  public final void setObjectBased(Boolean param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_ObjectBased",param);
  }
  
  public final void setObjectType(String param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_ObjectType",param);
  }
  
  public final void setPermission(String param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_Permission",param);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final PermissionKey_RelatedPermissions getRelatedPermissions() {
    return (PermissionKey_RelatedPermissions) TYPEINSTANCETYPE.get().getPropertyValue(getTypeInstance(),"_RelatedPermissions");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getDescription() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(getTypeInstance(),"_Description");
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getObjectBased() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(getTypeInstance(),"_ObjectBased");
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
