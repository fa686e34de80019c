package com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config;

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

@SuperTypeData({

})
@SimplePropertyProcessing
@Generated("gw.xml.codegen.XmlCodeGenerator")
public final class VerifiersConfigs extends XmlElement {

  public static final QName $QNAME = new QName("http://elnovio.com/config/rolling-upgrade-config", "verifiers-configs", "");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/rolling-upgrade-config", "");

  public static final QName $ELEMENT_QNAME_VerifiersConfig = new QName("http://elnovio.com/config/rolling-upgrade-config", "verifiers-config", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.VerifiersConfigs",
    "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
    util.SchemaAccess,
    "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfigs",
    "com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfigs get$TypeInstance() {
    return (com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfigs)super.get$TypeInstance().cast(com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfigs.class);
  }

  public final void set$TypeInstance(com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfigs typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public static VerifiersConfigs parse(byte bytes[]) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(byte bytes[], XmlParseOptions options) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(File file) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), file, (XmlParseOptions) null).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(File file, XmlParseOptions options) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(InputStream in) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), in, (XmlParseOptions) null).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(InputStream in, XmlParseOptions options) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), in, options).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(Reader reader) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, (XmlParseOptions) null).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(Reader reader, XmlParseOptions options) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(String string) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), string, (XmlParseOptions) null).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(String string, XmlParseOptions options) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), string, options).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(URL url) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), url, (XmlParseOptions) null).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(URL url, XmlParseOptions options) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(Path path) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), path, (XmlParseOptions) null).cast(VerifiersConfigs.class);
  }

  public static VerifiersConfigs parse(Path path, XmlParseOptions options) {
    return (VerifiersConfigs) XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(VerifiersConfigs.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends VerifiersConfigs> get$Class() {
    return this.getClass();
  }

  /**
  * Use this constructor to create an empty VerifiersConfigs
  */
  public VerifiersConfigs() {
    this(new com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfigs());
  }

  /**
  * Use this constructor to create a VerifiersConfigs based on provided actual type instance
  *
  * @param typeInstance the instance type used to populate this object.
  */
  public VerifiersConfigs(com.elnovio.pl.system.server.config.rolling_upgrade_verifiers_config.anonymous.types.complex.VerifiersConfigs typeInstance) {
    super(
      -1359997991,
      $QNAME,
      TYPE.get(),
      TYPEINSTANCETYPE.get(),
      typeInstance);
  }

  /**
  * Creates a VerifiersConfigs from existing element state
  */
  private VerifiersConfigs(XmlElementState state) {
    super(-1359997991, state);
  }

  public final void setVerifiersConfig(List<VerifiersConfig> value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance(), "_VerifiersConfig", value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<VerifiersConfig> getVerifiersConfig() {
    return (List<VerifiersConfig>)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance(), "_VerifiersConfig");
  }

}
