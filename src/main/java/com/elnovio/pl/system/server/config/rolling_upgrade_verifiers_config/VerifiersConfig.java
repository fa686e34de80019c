package com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config;

import com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.elements.VerifiersConfig_PathPattern;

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

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated(value="gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(value={})
public final class VerifiersConfig
  extends XmlElement
{
  public static final javax.xml.namespace.QName $QNAME;
  public static final gw.xml.XmlNamespace $NAMESPACE;
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_PathPattern;
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_CategoryName;
  public static final javax.xml.namespace.QName $ATTRIBUTE_QNAME_ConfigContentVerifierType;
  private static final LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE;
  private static final LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE;

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfig get$TypeInstance() {
    return ((com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfig) (super.get$TypeInstance().cast(com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfig.class)));
  }

  public final void set$TypeInstance(com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfig config) {
    _state.setTypeInstance(config);
  }

  public static VerifiersConfig parse(byte[] bytesIn) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), bytesIn, null).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(byte[] bytesIn, XmlParseOptions options) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), bytesIn, options).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(File fileIn) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), fileIn, null).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(File fileIn, XmlParseOptions options) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), fileIn, options).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(InputStream streamIn) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), streamIn, null).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(InputStream streamIn, XmlParseOptions options) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), streamIn, options).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(Reader readerIn) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), readerIn, null).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(Reader readerIn, XmlParseOptions options) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), readerIn, options).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(String strIn) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), strIn, null).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(String strIn, XmlParseOptions options) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), strIn, options).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(URL urlIn) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), urlIn, null).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(URL urlIn, XmlParseOptions options) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), urlIn, options).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(Path pathIn) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), pathIn, null).cast(VerifiersConfig.class)));
  }

  public static VerifiersConfig parse(Path pathIn, XmlParseOptions options) {
    return ((VerifiersConfig) (XmlElementInternals.instance().cg_parse(TYPE.get(), pathIn, options).cast(VerifiersConfig.class)));
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends VerifiersConfig> get$Class() {
    return this.getClass();
  }

  public VerifiersConfig() {
    this(new com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfig());
  }

  public VerifiersConfig(com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfig owner) {
    super(648865754, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), owner);
  }

  private VerifiersConfig(XmlElementState state) {
    super(648865754, state);
  }

  public final void setPathPattern(final List<String> value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_PathPattern", value);
  }

  public final void setPathPattern_elem(final List<VerifiersConfig_PathPattern> value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_PathPattern_elem", value);
  }

  public final void setCategoryName(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_CategoryName", value);
  }

  public final void setConfigContentVerifierType(final String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_ConfigContentVerifierType", value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<String> getPathPattern() {
    return ((List<String>) (TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_PathPattern")));
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<VerifiersConfig_PathPattern> getPathPattern_elem() {
    return ((List<VerifiersConfig_PathPattern>) (TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_PathPattern_elem")));
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getCategoryName() {
    return ((String) (TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_CategoryName")));
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getConfigContentVerifierType() {
    return ((String) (TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_ConfigContentVerifierType")));
  }

  static {
    $QNAME = new QName("http://elnovio.com/config/rolling-upgrade-config", "verifiers-config", "");
    $NAMESPACE = new XmlNamespace("http://elnovio.com/config/rolling-upgrade-config","");
    $ELEMENT_QNAME_PathPattern = new QName("http://elnovio.com/config/rolling-upgrade-config", "pathPattern", "");
    $ATTRIBUTE_QNAME_CategoryName = new QName("", "categoryName", "");
    $ATTRIBUTE_QNAME_ConfigContentVerifierType = new QName("", "configContentVerifierType", "");


    TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.VerifiersConfig", "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", false);
    TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfig", "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", false);
  }
}
