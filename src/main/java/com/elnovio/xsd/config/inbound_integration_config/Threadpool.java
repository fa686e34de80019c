package com.elnovio.xsd.config.inbound_integration_config;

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
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData({
})
@Generated(
        value = {"gw.xml.codegen.XmlCodeGenerator"}
)
public final class Threadpool extends XmlElement {

  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "threadpool", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ATTRIBUTE_QNAME_Disabled = new QName("", "disabled", "");
  public static final QName $ATTRIBUTE_QNAME_Env = new QName("", "env", "");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.Threadpool", "com.elnovio.xsd.config.inbound_integration_config", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool", "com.elnovio.xsd.config.inbound_integration_config", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool get$TypeInstance_2() {
    return (com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool)super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool.class);
  }

  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool typeInstance) {
    this._state.setTypeInstance(typeInstance);
  }

  public static Threadpool parse(byte[] bytes) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(Threadpool.class);
  }

  public static Threadpool parse(byte[] bytes, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(Threadpool.class);
  }

  public static Threadpool parse(File file) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(Threadpool.class);
  }

  public static Threadpool parse(File file, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(Threadpool.class);
  }

  public static Threadpool parse(InputStream stream) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), stream, null).cast(Threadpool.class);
  }

  public static Threadpool parse(InputStream stream, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), stream, options).cast(Threadpool.class);
  }

  public static Threadpool parse(Reader reader) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(Threadpool.class);
  }

  public static Threadpool parse(Reader reader, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(Threadpool.class);
  }

  public static Threadpool parse(String text) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(Threadpool.class);
  }

  public static Threadpool parse(String text, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(Threadpool.class);
  }

  public static Threadpool parse(URL url) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(Threadpool.class);
  }

  public static Threadpool parse(URL url, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(Threadpool.class);
  }

  public static Threadpool parse(Path path) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(Threadpool.class);
  }

  public static Threadpool parse(Path path, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(Threadpool.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Threadpool> get$Class() {
    return this.getClass();
  }

  public Threadpool() {
    this(new com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool());
  }

  public Threadpool(com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool typeInstance) {
    super(-647748556, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private Threadpool(XmlElementState state) {
    super(-647748556, state);
  }

  public final void setName(String name) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance_2(), "_Name", name);
  }

  public final void setDisabled(Boolean disabled) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance_2(), "_Disabled", disabled);
  }

  public final void setEnv(String env) {
    TYPEINSTANCETYPE.get().setPropertyValue(this.get$TypeInstance_2(), "_Env", env);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance_2(), "_Name");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getDisabled() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance_2(), "_Disabled");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getEnv() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(this.get$TypeInstance_2(), "_Env");
  }

}
