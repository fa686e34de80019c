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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData( {
})
public final class PermissionKey_RelatedPermissions extends XmlElement {
  public final static QName $QNAME = new QName("", "relatedPermissions", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  /**
   * The qualified name (QName) for the <code>systemPermission</code> element.
   */
  public final static QName $ELEMENT_QNAME_SystemPermission = new QName("", "systemPermission", "");
  
  private final static LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.PermissionKey_RelatedPermissions",
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions",
      "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);
  
  /**
   * Gets the default xsi type for this element.
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  /**
   * Gets the type instance for this element.
   */
  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions get$TypeInstance_2() {
    return (com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions) super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions.class);
  }
  
  /**
   * Sets the type instance for this element.
   */
  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions typeInstance) {
    _state.setTypeInstance(typeInstance);
  }
  
  /**
   * Gets the XmlElementTypeData for this element.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * Gets the Class for this element.
   */
  public final Class<? extends PermissionKey_RelatedPermissions> get$Class() {
    return this.getClass();
  }
  
  /**
   * Creates a new instance with a default type instance.
   */
  public PermissionKey_RelatedPermissions() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions());
  }
  
  /**
   * Creates a new instance with the specified type instance.
   */
  public PermissionKey_RelatedPermissions(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.types.complex.PermissionKey_RelatedPermissions typeInstance) {
    super(-889334023, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * Creates a new instance from an XmlElementState object.
   */
  private PermissionKey_RelatedPermissions(XmlElementState state) {
    super(-889334023, state);
  }
  
  // accessors
  /**
   * Sets the value of the <code>systemPermission</code> array.
   */
  public final void setSystemPermission(java.util.List<PermissionKey_RelatedPermissions_SystemPermission> value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_SystemPermission", value);
  }
  
  /**
   * Gets the value of the <code>systemPermission</code> array.
   */
  @Autocreate(Callable.class)
  @Autoinsert
  public final java.util.List<PermissionKey_RelatedPermissions_SystemPermission> getSystemPermission() {
    return (java.util.List<PermissionKey_RelatedPermissions_SystemPermission>) ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_SystemPermission");
  }
}
