package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.Role_Permissions_SystemPermission;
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
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {
  AnyType.class
})
public class Role_Permissions extends AnyType {
  public static final QName $ELEMENT_QNAME_SystemPermission = new QName("", "systemPermission", "");
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.Role_Permissions", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData asTypeData() {
    return (TYPE.get());
  }
  
  public Class<? extends Role_Permissions> get$Class() {
    return ((Class)this.getClass());
  }
  
  public Role_Permissions() {
    super(-1274220268, (TYPE.get()));
  }
  
  private Role_Permissions(final XmlTypeInstanceState stateObj) {
    super(-1274220268, stateObj);
  }
  
  protected Role_Permissions(final int schemaIndex, final XmlTypeInstanceTypeDataImpl tid) {
    super(schemaIndex, tid);
  }
  
  protected Role_Permissions(final int schemaIndex, final XmlTypeInstanceState stateObj) {
    super(schemaIndex, stateObj);
  }
  
  public final void setSystemPermission(final List<Role_Permissions_SystemPermission> value) {
    (TYPE.get()).setPropertyValue(this, "_SystemPermission", value);
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<Role_Permissions_SystemPermission> getSystemPermission() {
    return ((List<Role_Permissions_SystemPermission>)(TYPE.get()).getPropertyValue(this, "_SystemPermission"));
  }
  
  @Override
  public Role_Permissions get$TypeInstance() {
    return this;
  }
}
