package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissions;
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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {
  
})
public final class SecurityDictionary_SystemPermissions extends XmlElement {
  public static final QName $QNAME = new QName("", "systemPermissions", "");
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  
  public static final QName $ELEMENT_QNAME_SystemPermission = new QName("", "systemPermission", "");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_SystemPermissions", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermissions", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (TYPEINSTANCETYPE.get());
  }
  
  public final SystemPermissions get$TypeInstance() {
    return ((SystemPermissions)super.get$TypeInstance().cast(SystemPermissions.class));
  }
  
  public final void set$TypeInstance(final SystemPermissions value) {
    _state.setTypeInstance(value);
  }
  
  public static XmlElementTypeData asTypeData() {
    return (TYPE.get());
  }
  
  public final Class<? extends SecurityDictionary_SystemPermissions> get$Class() {
    return ((Class)this.getClass());
  }
  
  public SecurityDictionary_SystemPermissions() {
    this(new SystemPermissions());
  }
  
  public SecurityDictionary_SystemPermissions(final SystemPermissions typeInstance) {
    super(-1562365155, $QNAME, (TYPE.get()), (TYPEINSTANCETYPE.get()), typeInstance);
  }
  
  private SecurityDictionary_SystemPermissions(final XmlElementState stateObj) {
    super(-1562365155, stateObj);
  }
  
  public final void setSystemPermission(final List<SystemPermissions_SystemPermission> value) {
    (TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_SystemPermission", value);
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final List<SystemPermissions_SystemPermission> getSystemPermission() {
    return ((List<SystemPermissions_SystemPermission>)(TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_SystemPermission"));
  }
}
