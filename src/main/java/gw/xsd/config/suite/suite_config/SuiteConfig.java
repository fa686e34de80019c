package gw.xsd.config.suite.suite_config;

import gw.lang.SimplePropertyProcessing;

@SimplePropertyProcessing
@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.xml.annotation.SuperTypeData(value = { })
public final class SuiteConfig
    extends gw.xml.XmlElement
{
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName( "http://elnovio.com/config/suite/suite-config", "suite-config", "tns");
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace( "http://elnovio.com/config/suite/suite-config", "tns");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Product = new javax.xml.namespace.QName( "http://elnovio.com/config/suite/suite-config", "product", "tns");
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.suite.suite_config.SuiteConfig", "gw.xsd.config.suite.suite_config", false);
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar( util.SchemaAccess, "gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig", "gw.xsd.config.suite.suite_config", false);
  
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig get$TypeInstance() {
    return (gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig)super.get$TypeInstance().cast(gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig.class);
  }
  
  public final void set$TypeInstance(gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig instance) {
    _state.setTypeInstance(instance);
  }
  
  public static SuiteConfig parse(byte[] elBytes, gw.xml.XmlParseOptions options) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elBytes, options).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(byte[] elBytes) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elBytes, null).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.io.File file, gw.xml.XmlParseOptions options) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, options).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.io.File file) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), file, null).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.io.InputStream elStream, gw.xml.XmlParseOptions options) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elStream, options).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.io.InputStream elStream) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elStream, null).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.io.Reader elReader, gw.xml.XmlParseOptions options) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elReader, options).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.io.Reader elReader) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elReader, null).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(String elText, gw.xml.XmlParseOptions options) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elText, options).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(String elText) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elText, null).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.net.URL elURL, gw.xml.XmlParseOptions options) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elURL, options).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.net.URL elURL) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elURL, null).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.nio.file.Path elPath, gw.xml.XmlParseOptions options) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elPath, options).cast(SuiteConfig.class);
  }
  
  public static SuiteConfig parse(java.nio.file.Path elPath) {
    return (SuiteConfig)gw.internal.xml.XmlElementInternals.instance().cg_parse(TYPE.get(), elPath, null).cast(SuiteConfig.class);
  }
  
  public static gw.xml.XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  public final java.lang.Class<? extends SuiteConfig> get$Class() {
    return this.getClass();
  }
  
  public SuiteConfig() {
    this(new gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig());
  }
  
  public SuiteConfig(gw.xsd.config.suite.suite_config.anonymous.types.complex.SuiteConfig instance) {
    super(284193204, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), instance);
  }
  
  private SuiteConfig(gw.internal.xml.XmlElementState state) {
    super(284193204, state);
  }
  
  public final void setProduct(java.util.List<gw.xsd.config.suite.suite_config.anonymous.elements.SuiteConfig_Product> value) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance(), "_Product", value);
  }
  
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  @gw.lang.Autoinsert
  public final java.util.List<gw.xsd.config.suite.suite_config.anonymous.elements.SuiteConfig_Product> getProduct() {
    return (java.util.List<gw.xsd.config.suite.suite_config.anonymous.elements.SuiteConfig_Product>) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance(), "_Product");
  }
}
