package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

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
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData({})
public final class JmsIntegration_Traceabilityidcreationpoint extends XmlElement {

  public static final QName $QNAME =
    new QName("http://elnovio.com/config/integration/inbound", "traceabilityidcreationpoint", "cii");

  public static final XmlNamespace $NAMESPACE =
    new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Traceabilityidcreationpoint", "com.elnovio.xsd.config.inbound_integration_config", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
    (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.JmsIntegration_Traceabilityidcreationpoint", "com.elnovio.xsd.config.inbound_integration_config", false);
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
  }
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.JmsIntegration_Traceabilityidcreationpoint get$TypeInstance_2() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.JmsIntegration_Traceabilityidcreationpoint)super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.JmsIntegration_Traceabilityidcreationpoint.class);
  }

  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.JmsIntegration_Traceabilityidcreationpoint $TypeInstance) {
    _state.setTypeInstance($TypeInstance);
  }
  public static XmlElementTypeData asTypeData() {
    return (XmlElementTypeData)TYPE.get();
  }

  public final Class<? extends JmsIntegration_Traceabilityidcreationpoint> get$Class() {
    return (Class<? extends JmsIntegration_Traceabilityidcreationpoint>)this.getClass();
  }

  public JmsIntegration_Traceabilityidcreationpoint() {
    this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.JmsIntegration_Traceabilityidcreationpoint());
  }

  public JmsIntegration_Traceabilityidcreationpoint(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.simple.JmsIntegration_Traceabilityidcreationpoint $value) {
    super(1488367870, $QNAME, (XmlElementTypeDataImpl)TYPE.get(), (XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get(), $value);
  }

  private JmsIntegration_Traceabilityidcreationpoint(XmlElementState $value) {
    super(1488367870, $value);
  }

  public JmsIntegration_Traceabilityidcreationpoint(com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint $value) {
    this();
    set$Value($value);
  }
  public final void setValue(com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint dynamicValue) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "Value", dynamicValue);
  }
  public final void set$Value(com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint dynamicValue) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "Value", dynamicValue);
  }

  @Autocreate(value=Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint getValue() {
    return (com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "Value");
  }

  @Autocreate(value=Callable.class)
  @Autoinsert
  public final com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint get$Value() {
    return (com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "Value");
  }

}
