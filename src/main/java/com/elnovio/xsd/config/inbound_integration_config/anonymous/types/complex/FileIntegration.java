package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration;
import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(InboundIntegration.class)
public class FileIntegration extends InboundIntegration {

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.FileIntegration",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);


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

public FileIntegration() {
  super(676416758, TYPE.get());
}

  private FileIntegration(XmlTypeInstanceState state) {
    super(676416758, state);
  }

  protected FileIntegration(int id, XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected FileIntegration(int id, XmlTypeInstanceState state) {
    super(id, state);
  }
  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  @Override
  public Class<? extends FileIntegration> get$Class() {
    return this.getClass();
  }

    public final void setTraceabilityidcreationpoint(com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint traceabilityidcreationpoint) {
    TYPE.get().setPropertyValue(this, "_Traceabilityidcreationpoint", traceabilityidcreationpoint);
  }

  public final void setTraceabilityidcreationpoint_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Traceabilityidcreationpoint traceabilityidcreationpoint) {
    TYPE.get().setPropertyValue(this, "_Traceabilityidcreationpoint_elem", traceabilityidcreationpoint);
  }

  public final void setPluginhandler(java.lang.String pluginhandler) {
    TYPE.get().setPropertyValue(this, "_Pluginhandler", pluginhandler);
  }

  public final void setPluginhandler_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Pluginhandler pluginhandler) {
    TYPE.get().setPropertyValue(this, "_Pluginhandler_elem", pluginhandler);
  }

  public final void setProcessingmode(com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Processingmode processingmode) {
    TYPE.get().setPropertyValue(this, "_Processingmode", processingmode);
  }

  public final void setProcessingmode_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processingmode processingmode) {
    TYPE.get().setPropertyValue(this, "_Processingmode_elem", processingmode);
  }

  public final void setIncoming(java.lang.String incoming) {
    TYPE.get().setPropertyValue(this, "_Incoming", incoming);
  }

  public final void setIncoming_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Incoming incoming) {
    TYPE.get().setPropertyValue(this, "_Incoming_elem", incoming);
  }

  public final void setProcessing(java.lang.String processing) {
    TYPE.get().setPropertyValue(this, "_Processing", processing);
  }

  public final void setProcessing_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processing processing) {
    TYPE.get().setPropertyValue(this, "_Processing_elem", processing);
  }

  public final void setError(java.lang.String error) {
    TYPE.get().setPropertyValue(this, "_Error", error);
  }

  public final void setError_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Error error) {
    TYPE.get().setPropertyValue(this, "_Error_elem", error);
  }

  public final void setDone(java.lang.String done) {
    TYPE.get().setPropertyValue(this, "_Done", done);
  }

  public final void setDone_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Done done) {
    TYPE.get().setPropertyValue(this, "_Done_elem", done);
  }

  public final void setCharset(java.lang.String charset) {
    TYPE.get().setPropertyValue(this, "_Charset", charset);
  }

  public final void setCharset_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Charset charset) {
    TYPE.get().setPropertyValue(this, "_Charset_elem", charset);
  }

  public final void setCreatedirectories(java.lang.Boolean createdirectories) {
    TYPE.get().setPropertyValue(this, "_Createdirectories", createdirectories);
  }

  public final void setCreatedirectories_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Createdirectories createdirectories) {
    TYPE.get().setPropertyValue(this, "_Createdirectories_elem", createdirectories);
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint() {
    return (com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Traceabilityidcreationpoint) TYPE.get().getPropertyValue(this, "_Traceabilityidcreationpoint");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Traceabilityidcreationpoint getTraceabilityidcreationpoint_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Traceabilityidcreationpoint) TYPE.get().getPropertyValue(this, "_Traceabilityidcreationpoint_elem");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getPluginhandler() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Pluginhandler");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Pluginhandler getPluginhandler_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Pluginhandler) TYPE.get().getPropertyValue(this, "_Pluginhandler_elem");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Processingmode getProcessingmode() {
    return (com.elnovio.xsd.config.inbound_integration_config.enums.FileIntegration_Processingmode) TYPE.get().getPropertyValue(this, "_Processingmode");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processingmode getProcessingmode_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processingmode) TYPE.get().getPropertyValue(this, "_Processingmode_elem");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getIncoming() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Incoming");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Incoming getIncoming_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Incoming) TYPE.get().getPropertyValue(this, "_Incoming_elem");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getProcessing() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Processing");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processing getProcessing_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Processing) TYPE.get().getPropertyValue(this, "_Processing_elem");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getError() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Error");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Error getError_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Error) TYPE.get().getPropertyValue(this, "_Error_elem");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getDone() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Done");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Done getDone_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Done) TYPE.get().getPropertyValue(this, "_Done_elem");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.String getCharset() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Charset");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Charset getCharset_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Charset) TYPE.get().getPropertyValue(this, "_Charset_elem");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final java.lang.Boolean getCreatedirectories() {
    return (java.lang.Boolean) TYPE.get().getPropertyValue(this, "_Createdirectories");
  }

  @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Createdirectories getCreatedirectories_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.FileIntegration_Createdirectories) TYPE.get().getPropertyValue(this, "_Createdirectories_elem");
  }

  public FileIntegration get$TypeInstance_2() {
    return this;
  }


  @Override
  public FileIntegration get$TypeInstance() {
    return get$TypeInstance_2();
  }
}
