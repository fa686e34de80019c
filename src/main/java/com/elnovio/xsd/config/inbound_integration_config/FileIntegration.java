package com.elnovio.xsd.config.inbound_integration_config;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Charset;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Createdirectories;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Done;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Error;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Incoming;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Pluginhandler;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processing;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Ordered;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Osgiservice;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Pollinginterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Stoponerror;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Threadpool;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Throttleinterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Transactional;
import com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Processingmode;
import com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint;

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
import java.math.BigInteger;
import java.net.URL;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(com.elnovio.xsd.config.inbound_integration_config.InboundIntegration.class)
public final class FileIntegration extends XmlElement {

  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "file-integration", "cii");

  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");

  public static final QName $ELEMENT_QNAME_Traceabilityidcreationpoint = new QName("http://elnovio.com/config/integration/inbound", "traceabilityidcreationpoint", "cii");

  public static final QName $ELEMENT_QNAME_Pluginhandler = new QName("http://elnovio.com/config/integration/inbound", "pluginhandler", "cii");

  public static final QName $ELEMENT_QNAME_Processingmode = new QName("http://elnovio.com/config/integration/inbound", "processingmode", "cii");

  public static final QName $ELEMENT_QNAME_Incoming = new QName("http://elnovio.com/config/integration/inbound", "incoming", "cii");

  public static final QName $ELEMENT_QNAME_Processing = new QName("http://elnovio.com/config/integration/inbound", "processing", "cii");

  public static final QName $ELEMENT_QNAME_Error = new QName("http://elnovio.com/config/integration/inbound", "error", "cii");

  public static final QName $ELEMENT_QNAME_Done = new QName("http://elnovio.com/config/integration/inbound", "done", "cii");

  public static final QName $ELEMENT_QNAME_Charset = new QName("http://elnovio.com/config/integration/inbound", "charset", "cii");

  public static final QName $ELEMENT_QNAME_Createdirectories = new QName("http://elnovio.com/config/integration/inbound", "createdirectories", "cii");

  public static final QName $ELEMENT_QNAME_Threadpool = new QName("http://elnovio.com/config/integration/inbound", "threadpool", "cii");

  public static final QName $ELEMENT_QNAME_Pollinginterval = new QName("http://elnovio.com/config/integration/inbound", "pollinginterval", "cii");

  public static final QName $ELEMENT_QNAME_Throttleinterval = new QName("http://elnovio.com/config/integration/inbound", "throttleinterval", "cii");

  public static final QName $ELEMENT_QNAME_Ordered = new QName("http://elnovio.com/config/integration/inbound", "ordered", "cii");

  public static final QName $ELEMENT_QNAME_Stoponerror = new QName("http://elnovio.com/config/integration/inbound", "stoponerror", "cii");

  public static final QName $ELEMENT_QNAME_Transactional = new QName("http://elnovio.com/config/integration/inbound", "transactional", "cii");

  public static final QName $ELEMENT_QNAME_Osgiservice = new QName("http://elnovio.com/config/integration/inbound", "osgiservice", "cii");

  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");

  public static final QName $ATTRIBUTE_QNAME_Disabled = new QName("", "disabled", "");

  public static final QName $ATTRIBUTE_QNAME_Env = new QName("", "env", "");

  public static final QName $ATTRIBUTE_QNAME_Distributed = new QName("", "distributed", "");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.FileIntegration", "com.elnovio.xsd.config.inbound_integration_config", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (LockingLazyVar) new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.FileIntegration", "com.elnovio.xsd.config.inbound_integration_config", false);

  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }

  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.FileIntegration get$TypeInstance_2() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.FileIntegration) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.FileIntegration.class);
  }

  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.FileIntegration typeInstance) {
    _state.setTypeInstance(typeInstance);
  }

  public static FileIntegration parse(byte[] content) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(FileIntegration.class);
  }

  public static FileIntegration parse(byte[] content, XmlParseOptions options) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(FileIntegration.class);
  }

  public static FileIntegration parse(File content) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(FileIntegration.class);
  }

  public static FileIntegration parse(File content, XmlParseOptions options) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(FileIntegration.class);
  }

  public static FileIntegration parse(InputStream content) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(FileIntegration.class);
  }

  public static FileIntegration parse(InputStream content, XmlParseOptions options) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(FileIntegration.class);
  }

  public static FileIntegration parse(Reader content) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(FileIntegration.class);
  }

  public static FileIntegration parse(Reader content, XmlParseOptions options) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(FileIntegration.class);
  }

  public static FileIntegration parse(String content) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(FileIntegration.class);
  }

  public static FileIntegration parse(String content, XmlParseOptions options) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(FileIntegration.class);
  }

  public static FileIntegration parse(URL content) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(FileIntegration.class);
  }

  public static FileIntegration parse(URL content, XmlParseOptions options) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(FileIntegration.class);
  }

  public static FileIntegration parse(Path content) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, null).cast(FileIntegration.class);
  }

  public static FileIntegration parse(Path content, XmlParseOptions options) {
    return (FileIntegration) XmlElementInternals.instance().cg_parse(TYPE.get(), content, options).cast(FileIntegration.class);
  }

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends FileIntegration> get$Class() {
    return ((Class<? extends FileIntegration>) (this).getClass());
  }

  public FileIntegration() {
    this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.FileIntegration());
  }

  public FileIntegration(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.FileIntegration typeInstance) {
    super(-848934806, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }

  private FileIntegration(XmlElementState state) {
    super(-848934806, state);
  }

  public final void setTraceabilityidcreationpoint(FileIntegration_Traceabilityidcreationpoint value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Traceabilityidcreationpoint", value);
  }

  public final void setTraceabilityidcreationpoint_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Traceabilityidcreationpoint value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Traceabilityidcreationpoint_elem", value);
  }

  public final void setPluginhandler(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Pluginhandler", value);
  }

  public final void setPluginhandler_elem(FileIntegration_Pluginhandler value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Pluginhandler_elem", value);
  }

  public final void setProcessingmode(FileIntegration_Processingmode value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Processingmode", value);
  }

  public final void setProcessingmode_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processingmode value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Processingmode_elem", value);
  }

  public final void setIncoming(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Incoming", value);
  }

  public final void setIncoming_elem(FileIntegration_Incoming value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Incoming_elem", value);
  }

  public final void setProcessing(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Processing", value);
  }

  public final void setProcessing_elem(FileIntegration_Processing value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Processing_elem", value);
  }

  public final void setError(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Error", value);
  }

  public final void setError_elem(FileIntegration_Error value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Error_elem", value);
  }

  public final void setDone(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Done", value);
  }

  public final void setDone_elem(FileIntegration_Done value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Done_elem", value);
  }

  public final void setCharset(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Charset", value);
  }

  public final void setCharset_elem(FileIntegration_Charset value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Charset_elem", value);
  }

  public final void setCreatedirectories(Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Createdirectories", value);
  }

  public final void setCreatedirectories_elem(FileIntegration_Createdirectories value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Createdirectories_elem", value);
  }

  public final void setThreadpool(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Threadpool", value);
  }

  public final void setThreadpool_elem(InboundIntegration_Threadpool value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Threadpool_elem", value);
  }

  public final void setPollinginterval(BigInteger value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Pollinginterval", value);
  }

  public final void setPollinginterval_elem(InboundIntegration_Pollinginterval value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Pollinginterval_elem", value);
  }

  public final void setThrottleinterval(BigInteger value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Throttleinterval", value);
  }

  public final void setThrottleinterval_elem(InboundIntegration_Throttleinterval value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Throttleinterval_elem", value);
  }

  public final void setOrdered(Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Ordered", value);
  }

  public final void setOrdered_elem(InboundIntegration_Ordered value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Ordered_elem", value);
  }

  public final void setStoponerror(Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Stoponerror", value);
  }

  public final void setStoponerror_elem(InboundIntegration_Stoponerror value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Stoponerror_elem", value);
  }

  public final void setTransactional(Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Transactional", value);
  }

  public final void setTransactional_elem(InboundIntegration_Transactional value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Transactional_elem", value);
  }

  public final void setOsgiservice(Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Osgiservice", value);
  }

  public final void setOsgiservice_elem(InboundIntegration_Osgiservice value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Osgiservice_elem", value);
  }

  public final void setName(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Name", value);
  }

  public final void setDisabled(Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Disabled", value);
  }

  public final void setEnv(String value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Env", value);
  }

  public final void setDistributed(Boolean value) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance_2(), "_Distributed", value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint() {
    return (FileIntegration_Traceabilityidcreationpoint) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Traceabilityidcreationpoint");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Traceabilityidcreationpoint) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Traceabilityidcreationpoint_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getPluginhandler() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Pluginhandler");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Pluginhandler getPluginhandler_elem() {
    return (FileIntegration_Pluginhandler) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Pluginhandler_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Processingmode getProcessingmode() {
    return (FileIntegration_Processingmode) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Processingmode");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processingmode getProcessingmode_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processingmode) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Processingmode_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getIncoming() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Incoming");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Incoming getIncoming_elem() {
    return (FileIntegration_Incoming) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Incoming_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getProcessing() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Processing");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Processing getProcessing_elem() {
    return (FileIntegration_Processing) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Processing_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getError() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Error");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Error getError_elem() {
    return (FileIntegration_Error) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Error_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getDone() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Done");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Done getDone_elem() {
    return (FileIntegration_Done) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Done_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getCharset() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Charset");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Charset getCharset_elem() {
    return (FileIntegration_Charset) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Charset_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getCreatedirectories() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Createdirectories");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final FileIntegration_Createdirectories getCreatedirectories_elem() {
    return (FileIntegration_Createdirectories) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Createdirectories_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getThreadpool() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Threadpool");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final InboundIntegration_Threadpool getThreadpool_elem() {
    return (InboundIntegration_Threadpool) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Threadpool_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final BigInteger getPollinginterval() {
    return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Pollinginterval");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final InboundIntegration_Pollinginterval getPollinginterval_elem() {
    return (InboundIntegration_Pollinginterval) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Pollinginterval_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final BigInteger getThrottleinterval() {
    return (BigInteger) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Throttleinterval");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final InboundIntegration_Throttleinterval getThrottleinterval_elem() {
    return (InboundIntegration_Throttleinterval) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Throttleinterval_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getOrdered() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Ordered");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final InboundIntegration_Ordered getOrdered_elem() {
    return (InboundIntegration_Ordered) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Ordered_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getStoponerror() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Stoponerror");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final InboundIntegration_Stoponerror getStoponerror_elem() {
    return (InboundIntegration_Stoponerror) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Stoponerror_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getTransactional() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Transactional");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final InboundIntegration_Transactional getTransactional_elem() {
    return (InboundIntegration_Transactional) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Transactional_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getOsgiservice() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Osgiservice");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final InboundIntegration_Osgiservice getOsgiservice_elem() {
    return (InboundIntegration_Osgiservice) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Osgiservice_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getName() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Name");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getDisabled() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Disabled");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final String getEnv() {
    return (String) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Env");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Boolean getDistributed() {
    return (Boolean) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance_2(), "_Distributed");
  }

}
