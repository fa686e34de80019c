package gw.xsd.config.webservicecollection;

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

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData({})
@SimplePropertyProcessing()
public final class Setting extends XmlElement {
  public static final javax.xml.namespace.QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "setting", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Env = new QName("http://elnovio.com/config/webservicecollection", "env", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Server = new QName("http://elnovio.com/config/webservicecollection", "server", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Service = new QName("http://elnovio.com/config/webservicecollection", "service", "");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.Setting", "gw.xsd.config.webservicecollection", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.types.complex.Setting", "gw.xsd.config.webservicecollection", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.webservicecollection.types.complex.Setting get$TypeInstance_2() {
    return super.get$TypeInstance().cast(gw.xsd.config.webservicecollection.types.complex.Setting.class);
  }

  public final void set$TypeInstance(gw.xsd.config.webservicecollection.types.complex.Setting type) {
    _state.setTypeInstance(type);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(byte[] bytes) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(byte[] bytes, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(File file) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(File file, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(InputStream inputStream) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(InputStream inputStream, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(Reader reader) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(Reader reader, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(String text) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(String text, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(URL url) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(URL url, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(Path path) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static gw.xsd.config.webservicecollection.Setting parse(Path path, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(gw.xsd.config.webservicecollection.Setting.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Setting> get$Class() {
    return getClass();
  }

  public Setting() {
    this(new gw.xsd.config.webservicecollection.types.complex.Setting());
  }

  public Setting(gw.xsd.config.webservicecollection.types.complex.Setting typedInstance) {
    super(2142926602, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typedInstance);
  }

  private Setting(XmlElementState xmlState) {
    super(2142926602, xmlState);
  }

  public final void setEnv(String value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Env", value);
  }

  public final void setEnv_elem(gw.xsd.config.webservicecollection.anonymous.elements.Setting_Env value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Env_elem", value);
  }

  public final void setServer(String value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Server", value);
  }

  public final void setServer_elem(gw.xsd.config.webservicecollection.anonymous.elements.Setting_Server value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Server_elem", value);
  }

  public final void setService(gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Service", value);
  }

  @Autocreate(Callable.class)
  @Autoinsert()
  public final String getEnv() {
    return (String)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Env");
  }

  @Autocreate(Callable.class)
  @Autoinsert()
  public final gw.xsd.config.webservicecollection.anonymous.elements.Setting_Env getEnv_elem() {
    return (gw.xsd.config.webservicecollection.anonymous.elements.Setting_Env)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Env_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert()
  public final String getServer() {
    return (String)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Server");
  }

  @Autocreate(Callable.class)
  @Autoinsert()
  public final gw.xsd.config.webservicecollection.anonymous.elements.Setting_Server getServer_elem() {
    return (gw.xsd.config.webservicecollection.anonymous.elements.Setting_Server)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Server_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert()
  public final gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service getService() {
    return (gw.xsd.config.webservicecollection.anonymous.elements.Setting_Service)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Service");
  }
}
