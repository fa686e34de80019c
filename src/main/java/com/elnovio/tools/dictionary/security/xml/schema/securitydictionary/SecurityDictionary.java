package com.elnovio.tools.dictionary.security.xml.schema.securitydictionary;

import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Pages;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_PermissionKeys;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_Roles;
import com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.anonymous.elements.SecurityDictionary_SystemPermissions;

import gw.internal.xml.XmlElementInternals;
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
import gw.xml.XmlParseOptions;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xml.date.XmlDateTime;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData(
  value = {}
)
@SimplePropertyProcessing
@Generated(
  value = "gw.xml.codegen.XmlCodeGenerator"
)
public final class SecurityDictionary extends XmlElement {
  public static final QName $QNAME = new QName("", "securityDictionary", "");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.SecurityDictionary", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SecurityDictionary", "com.elnovio.tools.dictionary.security.xml.schema.securitydictionary", false);

  public static final QName $ELEMENT_QNAME_SystemPermissions = new QName("", "systemPermissions", "");

  public static final QName $ELEMENT_QNAME_Roles = new QName("", "roles", "");

  public static final QName $ELEMENT_QNAME_PermissionKeys = new QName("", "permissionKeys", "");

  public static final QName $ELEMENT_QNAME_Pages = new QName("", "pages", "");

  public static final QName $ATTRIBUTE_QNAME_AppName = new QName("", "appName", "");

  public static final QName $ATTRIBUTE_QNAME_AppVersion = new QName("", "appVersion", "");

  public static final QName $ATTRIBUTE_QNAME_Created = new QName("", "created", "");

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SecurityDictionary get$TypeInstance() {
    return super.get$TypeInstance().cast(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SecurityDictionary.class);
  }

  public final void set$TypeInstance(com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SecurityDictionary typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public static SecurityDictionary parse(final byte[] bytes) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final byte[] bytes, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final File file) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final File file, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final InputStream inputStream) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final InputStream inputStream, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final Reader reader) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final Reader reader, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final String string) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), string, null).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final String string, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final URL url) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final URL url, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final Path file) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(SecurityDictionary.class);
  }

  public static SecurityDictionary parse(final Path file, final XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(SecurityDictionary.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  /**
   * This is a private constructor. Use the default constructor for new SecurityDictionary creation.
   */
  private SecurityDictionary(final XmlElementState state) {
    super(65807803, state);
  }

  /**
   * Public default constructor
   */
  public SecurityDictionary() {
    this(new com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SecurityDictionary());
  }

  /**
   * Use this constructor for an explicit proxy type instance root.
   */
  public SecurityDictionary(final com.elnovio.tools.dictionary.security.xml.schema.securitydictionary.types.complex.SecurityDictionary proxyTypeInstanceRoot) {
    super(
        65807803,
        $QNAME,
        TYPE.get(),
        TYPEINSTANCETYPE.get(),
        proxyTypeInstanceRoot
    );
  }

  public final Class<? extends SecurityDictionary> get$Class() {
    return this.getClass();
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final SecurityDictionary_SystemPermissions getSystemPermissions() {
    return (SecurityDictionary_SystemPermissions) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_SystemPermissions");
  }

  public final void setSystemPermissions(final SecurityDictionary_SystemPermissions value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_SystemPermissions", value);
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final SecurityDictionary_Roles getRoles() {
    return (SecurityDictionary_Roles) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Roles");
  }

  public final void setRoles(final SecurityDictionary_Roles value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Roles", value);
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final SecurityDictionary_PermissionKeys getPermissionKeys() {
    return (SecurityDictionary_PermissionKeys) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_PermissionKeys");
  }

  public final void setPermissionKeys(final SecurityDictionary_PermissionKeys value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_PermissionKeys", value);
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final SecurityDictionary_Pages getPages() {
    return (SecurityDictionary_Pages) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Pages");
  }

  public final void setPages(final SecurityDictionary_Pages value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Pages", value);
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getAppName() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_AppName");
  }

  public final void setAppName(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_AppName", value);
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final String getAppVersion() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_AppVersion");
  }

  public final void setAppVersion(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_AppVersion", value);
  }

  @Autoinsert
  @Autocreate(Callable.class)
  public final XmlDateTime getCreated() {
    return (XmlDateTime) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_Created");
  }

  public final void setCreated(final XmlDateTime value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_Created", value);
  }
}
