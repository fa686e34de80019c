package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef;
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
public final class PermissionKey_RelatedPermissions_SystemPermission extends XmlElement {
  public static final QName $QNAME = new QName("","systemPermission","");
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("","");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKey_RelatedPermissions_SystemPermission", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends PermissionKey_RelatedPermissions_SystemPermission> get$Class() {
    return this.getClass();
  }
  
  private PermissionKey_RelatedPermissions_SystemPermission(XmlElementState state) {
    super(-301603324,state);
  }
  
  public static final QName $ATTRIBUTE_QNAME_Code = new QName("","code","");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissionRef", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final SystemPermissionRef getTypeInstance() {
    return (SystemPermissionRef) super.get$TypeInstance().cast(SystemPermissionRef.class);
  }
  
  public final void set$TypeInstance(SystemPermissionRef param) {
    this._state.setTypeInstance(param);
  }
  
  public PermissionKey_RelatedPermissions_SystemPermission() {
    this(new SystemPermissionRef());
  }
  
  public PermissionKey_RelatedPermissions_SystemPermission(SystemPermissionRef impliedType) {
    super(-301603324,$QNAME,TYPE.get(),TYPEINSTANCETYPE.get(),impliedType);
  }
  
  public final void setCode(String param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_Code",param);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final String getCode() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(getTypeInstance(),"_Code");
  }
  
}
