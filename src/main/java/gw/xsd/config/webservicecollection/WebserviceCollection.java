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
public final class WebserviceCollection extends XmlElement {
  public static final javax.xml.namespace.QName $QNAME = new QName("http://elnovio.com/config/webservicecollection", "webservice-collection", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/webservicecollection", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Resources = new QName("http://elnovio.com/config/webservicecollection", "resources", "");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Settings = new QName("http://elnovio.com/config/webservicecollection", "settings", "");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.WebserviceCollection", "gw.xsd.config.webservicecollection", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection", "gw.xsd.config.webservicecollection", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection get$TypeInstance_2() {
    return super.get$TypeInstance().cast(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection.class);
  }

  public final void set$TypeInstance(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection type) {
    _state.setTypeInstance(type);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(byte[] bytes) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, null).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(byte[] bytes, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), bytes, options).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(File file) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(File file, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(InputStream inputStream) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, null).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(InputStream inputStream, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), inputStream, options).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(Reader reader) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, null).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(Reader reader, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), reader, options).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(String text) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), text, null).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(String text, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), text, options).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(URL url) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, null).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(URL url, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), url, options).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(Path path) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, null).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static gw.xsd.config.webservicecollection.WebserviceCollection parse(Path path, XmlParseOptions options) {
    return XmlElementInternals.instance().cg_parse(TYPE.get(), path, options).cast(gw.xsd.config.webservicecollection.WebserviceCollection.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends WebserviceCollection> get$Class() {
    return getClass();
  }

  public WebserviceCollection() {
    this(new gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection());
  }

  public WebserviceCollection(gw.xsd.config.webservicecollection.anonymous.types.complex.WebserviceCollection typedInstance) {
    super(2103185381, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typedInstance);
  }

  private WebserviceCollection(XmlElementState xmlState) {
    super(2103185381, xmlState);
  }

  public final void setResources(gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Resources value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Resources", value);
  }

  public final void setSettings(gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Settings value) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(get$TypeInstance_2(), "_Settings", value);
  }

  @Autocreate(Callable.class)
  @Autoinsert()
  public final gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Resources getResources() {
    return (gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Resources)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Resources");
  }

  @Autocreate(Callable.class)
  @Autoinsert()
  public final gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Settings getSettings() {
    return (gw.xsd.config.webservicecollection.anonymous.elements.WebserviceCollection_Settings)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(), "_Settings");
  }
}
