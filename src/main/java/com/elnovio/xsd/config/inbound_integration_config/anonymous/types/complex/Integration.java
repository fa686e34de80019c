package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class Integration extends AnyType {

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);


  public static final QName $ELEMENT_QNAME_Threadpools = new QName("http://elnovio.com/config/integration/inbound", "threadpools", "cii");
  public static final QName $ELEMENT_QNAME_Integrations = new QName("http://elnovio.com/config/integration/inbound", "integrations", "cii");

public Integration() {
  super(216100626, TYPE.get());
}

  private Integration(XmlTypeInstanceState state) {
    super(216100626, state);
  }

  protected Integration(int id, XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected Integration(int id, XmlTypeInstanceState state) {
    super(id, state);
  }
  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Integration> get$Class() {
    return this.getClass();
  }

  public final void setThreadpools(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Threadpools threadpools) {
    TYPE.get().setPropertyValue(this, "_Threadpools", threadpools);
  }

  public final void setIntegrations(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Integrations integrations) {
    TYPE.get().setPropertyValue(this, "_Integrations", integrations);
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Threadpools getThreadpools() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Threadpools) TYPE.get().getPropertyValue(this, "_Threadpools");
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Integrations getIntegrations() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Integrations) TYPE.get().getPropertyValue(this, "_Integrations");
  }

  @Override
  public Integration get$TypeInstance() {
    return this;
  }
}
