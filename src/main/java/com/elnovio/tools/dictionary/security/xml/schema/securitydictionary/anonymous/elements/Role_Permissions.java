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

@Generated(value = { "gw.xml.codegen.XmlCodeGenerator" })
@SuperTypeData( {  })
@SimplePropertyProcessing
public final class Role_Permissions extends XmlElement {
  public static final QName $QNAME = new QName("","permissions","");
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("","");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final Class<? extends Role_Permissions> get$Class() {
    return this.getClass();
  }
  
  private Role_Permissions(XmlElementState state) {
    super(1802452236,state);
  }
  
  public static final QName $ELEMENT_QNAME_SystemPermission = new QName("","systemPermission","");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions getTypeInstance() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions.class);
  }
  
  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions param) {
    this._state.setTypeInstance(param);
  }
  
  public Role_Permissions() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions());
  }
  
  public Role_Permissions(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions impliedType) {
    super(1802452236,$QNAME,TYPE.get(),TYPEINSTANCETYPE.get(),impliedType);
  }
  
  public final void setSystemPermission(List<Role_Permissions_SystemPermission> param) {
    TYPEINSTANCETYPE.get().setPropertyValue(getTypeInstance(),"_SystemPermission",param);
  }
  
  @Autocreate(Callable.class)
  @Autoinsert
  public final List<Role_Permissions_SystemPermission> getSystemPermission() {
    return (List) TYPEINSTANCETYPE.get().getPropertyValue(getTypeInstance(),"_SystemPermission");
  }
  
}
