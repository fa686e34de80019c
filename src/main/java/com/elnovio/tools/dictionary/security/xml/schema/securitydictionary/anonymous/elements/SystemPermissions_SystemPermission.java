package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermission;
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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value = {
  
})
public final class SystemPermissions_SystemPermission extends XmlElement {
  public static final QName $QNAME = new QName("", "systemPermission", "");
  
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  
  public static final QName $ATTRIBUTE_QNAME_UnlocalizedName = new QName("", "unlocalizedName", "");
  
  public static final QName $ATTRIBUTE_QNAME_Description = new QName("", "description", "");
  
  public static final QName $ATTRIBUTE_QNAME_Retired = new QName("", "retired", "");
  
  public static final QName $ATTRIBUTE_QNAME_Code = new QName("", "code", "");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SystemPermissions_SystemPermission", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SystemPermission", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (TYPEINSTANCETYPE.get());
  }
  
  public final SystemPermission get$TypeInstance() {
    return ((SystemPermission)super.get$TypeInstance().cast(SystemPermission.class));
  }
  
  public final void set$TypeInstance(final SystemPermission value) {
    _state.setTypeInstance(value);
  }
  
  public static XmlElementTypeData asTypeData() {
    return (TYPE.get());
  }
  
  public final Class<? extends SystemPermissions_SystemPermission> get$Class() {
    return ((Class)this.getClass());
  }
  
  public SystemPermissions_SystemPermission() {
    this(new SystemPermission());
  }
  
  public SystemPermissions_SystemPermission(final SystemPermission typeInstance) {
    super(-1338969511, $QNAME, (TYPE.get()), (TYPEINSTANCETYPE.get()), typeInstance);
  }
  
  private SystemPermissions_SystemPermission(final XmlElementState stateObj) {
    super(-1338969511, stateObj);
  }
  
  public final void setUnlocalizedName(final String value) {
    (TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_UnlocalizedName", value);
  }
  
  public final void setDescription(final String value) {
    (TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Description", value);
  }
  
  public final void setRetired(final Boolean value) {
    (TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Retired", value);
  }
  
  public final void setCode(final String value) {
    (TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Code", value);
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getUnlocalizedName() {
    return ((String)(TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_UnlocalizedName"));
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getDescription() {
    return ((String)(TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Description"));
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final Boolean getRetired() {
    return ((Boolean)(TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Retired"));
  }
  
  @Autocreate(value = Callable.class)
  @Autoinsert
  public final String getCode() {
    return ((String)(TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Code"));
  }
}
