package com.elnovio.xsd.config.inbound_integration_config.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Ordered;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Osgiservice;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Pollinginterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Stoponerror;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Threadpool;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Throttleinterval;
import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Transactional;
import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlNamespace;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.math.BigInteger;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class InboundIntegration extends AnyType {
  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "inbound-integration", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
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
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.types.complex.InboundIntegration", "com.elnovio.xsd.config.inbound_integration_config", false);

  public InboundIntegration() {
    super(44985788, TYPE.get());
  }

  private InboundIntegration(final XmlTypeInstanceState state) {
    super(44985788, state);
  }

  protected InboundIntegration(final int id, final XmlTypeInstanceTypeDataImpl type) {
    super(id, type);
  }

  protected InboundIntegration(final int id, final XmlTypeInstanceState state) {
    super(id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends InboundIntegration> get$Class() {
    return (Class<? extends InboundIntegration>)this.getClass();
  }

  public final void setThreadpool(final String value) {
    TYPE.get().setPropertyValue(this, "_Threadpool", value);
  }

  public final void setThreadpool_elem(final InboundIntegration_Threadpool value) {
    TYPE.get().setPropertyValue(this, "_Threadpool_elem", value);
  }

  public final void setPollinginterval(final BigInteger value) {
    TYPE.get().setPropertyValue(this, "_Pollinginterval", value);
  }

  public final void setPollinginterval_elem(final InboundIntegration_Pollinginterval value) {
    TYPE.get().setPropertyValue(this, "_Pollinginterval_elem", value);
  }

  public final void setThrottleinterval(final BigInteger value) {
    TYPE.get().setPropertyValue(this, "_Throttleinterval", value);
  }

  public final void setThrottleinterval_elem(final InboundIntegration_Throttleinterval value) {
    TYPE.get().setPropertyValue(this, "_Throttleinterval_elem", value);
  }

  public final void setOrdered(final Boolean value) {
    TYPE.get().setPropertyValue(this, "_Ordered", value);
  }

  public final void setOrdered_elem(final InboundIntegration_Ordered value) {
    TYPE.get().setPropertyValue(this, "_Ordered_elem", value);
  }

  public final void setStoponerror(final Boolean value) {
    TYPE.get().setPropertyValue(this, "_Stoponerror", value);
  }

  public final void setStoponerror_elem(final InboundIntegration_Stoponerror value) {
    TYPE.get().setPropertyValue(this, "_Stoponerror_elem", value);
  }

  public final void setTransactional(final Boolean value) {
    TYPE.get().setPropertyValue(this, "_Transactional", value);
  }

  public final void setTransactional_elem(final InboundIntegration_Transactional value) {
    TYPE.get().setPropertyValue(this, "_Transactional_elem", value);
  }

  public final void setOsgiservice(final Boolean value) {
    TYPE.get().setPropertyValue(this, "_Osgiservice", value);
  }

  public final void setOsgiservice_elem(final InboundIntegration_Osgiservice value) {
    TYPE.get().setPropertyValue(this, "_Osgiservice_elem", value);
  }

  public final void setName(final String value) {
    TYPE.get().setPropertyValue(this, "_Name", value);
  }

  public final void setDisabled(final Boolean value) {
    TYPE.get().setPropertyValue(this, "_Disabled", value);
  }

  public final void setEnv(final String value) {
    TYPE.get().setPropertyValue(this, "_Env", value);
  }

  public final void setDistributed(final Boolean value) {
    TYPE.get().setPropertyValue(this, "_Distributed", value);
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final String getThreadpool() {
    return (String)TYPE.get().getPropertyValue(this, "_Threadpool");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final InboundIntegration_Threadpool getThreadpool_elem() {
    return (InboundIntegration_Threadpool)TYPE.get().getPropertyValue(this, "_Threadpool_elem");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final BigInteger getPollinginterval() {
    return (BigInteger)TYPE.get().getPropertyValue(this, "_Pollinginterval");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final InboundIntegration_Pollinginterval getPollinginterval_elem() {
    return (InboundIntegration_Pollinginterval)TYPE.get().getPropertyValue(this, "_Pollinginterval_elem");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final BigInteger getThrottleinterval() {
    return (BigInteger)TYPE.get().getPropertyValue(this, "_Throttleinterval");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final InboundIntegration_Throttleinterval getThrottleinterval_elem() {
    return (InboundIntegration_Throttleinterval)TYPE.get().getPropertyValue(this, "_Throttleinterval_elem");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final Boolean getOrdered() {
    return (Boolean)TYPE.get().getPropertyValue(this, "_Ordered");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final InboundIntegration_Ordered getOrdered_elem() {
    return (InboundIntegration_Ordered)TYPE.get().getPropertyValue(this, "_Ordered_elem");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final Boolean getStoponerror() {
    return (Boolean)TYPE.get().getPropertyValue(this, "_Stoponerror");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final InboundIntegration_Stoponerror getStoponerror_elem() {
    return (InboundIntegration_Stoponerror)TYPE.get().getPropertyValue(this, "_Stoponerror_elem");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final Boolean getTransactional() {
    return (Boolean)TYPE.get().getPropertyValue(this, "_Transactional");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final InboundIntegration_Transactional getTransactional_elem() {
    return (InboundIntegration_Transactional)TYPE.get().getPropertyValue(this, "_Transactional_elem");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final Boolean getOsgiservice() {
    return (Boolean)TYPE.get().getPropertyValue(this, "_Osgiservice");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final InboundIntegration_Osgiservice getOsgiservice_elem() {
    return (InboundIntegration_Osgiservice)TYPE.get().getPropertyValue(this, "_Osgiservice_elem");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final String getName() {
    return (String)TYPE.get().getPropertyValue(this, "_Name");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final Boolean getDisabled() {
    return (Boolean)TYPE.get().getPropertyValue(this, "_Disabled");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final String getEnv() {
    return (String)TYPE.get().getPropertyValue(this, "_Env");
  }

  @Autocreate(
      value = Callable.class
  )
  @Autoinsert
  public final Boolean getDistributed() {
    return (Boolean)TYPE.get().getPropertyValue(this, "_Distributed");
  }

  public InboundIntegration get$TypeInstance() {
    return this;
  }

}
