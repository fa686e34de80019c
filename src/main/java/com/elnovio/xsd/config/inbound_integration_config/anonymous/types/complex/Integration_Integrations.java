package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.InboundIntegration;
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

import java.util.List;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData(AnyType.class)
public class Integration_Integrations extends AnyType {

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(
      util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Integrations",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);


  public static final QName $ELEMENT_QNAME_InboundIntegration = new QName("http://elnovio.com/config/integration/inbound", "inbound-integration", "cii");

public Integration_Integrations() {
  super(-1714413236, TYPE.get());
}

  private Integration_Integrations(XmlTypeInstanceState state) {
    super(-1714413236, state);
  }

  protected Integration_Integrations(int id, XmlTypeInstanceTypeDataImpl typeData) {
    super(id, typeData);
  }

  protected Integration_Integrations(int id, XmlTypeInstanceState state) {
    super(id, state);
  }
  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Integration_Integrations> get$Class() {
    return this.getClass();
  }

  public final void setInboundIntegration(List<InboundIntegration> inboundIntegration) {
    TYPE.get().setPropertyValue(this, "_InboundIntegration", inboundIntegration);
  }

    @Autocreate(java.util.concurrent.Callable.class)
  @Autoinsert
  public final List<InboundIntegration> getInboundIntegration() {
    return (List<InboundIntegration>) TYPE.get().getPropertyValue(this, "_InboundIntegration");
  }

  @Override
  public Integration_Integrations get$TypeInstance() {
    return this;
  }
}
