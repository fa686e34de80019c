package com.elnovio.xsd.config.inbound_integration_config.enums;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlEnumerationTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.IXmlSchemaEnumValue;
import gw.xml.XmlSimpleValue;

import javax.annotation.Generated;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public enum JmsIntegration_Traceabilityidcreationpoint implements IXmlSchemaEnumValue {
  INBOUND_INTEGRATION_JMS("INBOUND_INTEGRATION_JMS"),
  OUTBOUND_MESSAGE_REPLY("OUTBOUND_MESSAGE_REPLY"),
  ;

  private static final LockingLazyVar<XmlEnumerationTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.enums.JmsIntegration_Traceabilityidcreationpoint", "com.elnovio.xsd.config.inbound_integration_config", false);
  private final String stringValue;

  private JmsIntegration_Traceabilityidcreationpoint(final String s) {
    stringValue = s;
  }

  public static final JmsIntegration_Traceabilityidcreationpoint forValue(final String value) {
    return (JmsIntegration_Traceabilityidcreationpoint)TYPE.get().cg_forValue(value);
  }

  public static final JmsIntegration_Traceabilityidcreationpoint forGosuValue(final String value) {
    return forValue(value);
  }

  public final XmlSimpleValue getSimpleValue() {
    return TYPE.get().getEnumSimpleValue(this);
  }

  public final String getStringValue() {
    return stringValue;
  }

  public final String getSerializedValue() {
    return getStringValue();
  }

  public final String getValue() {
    return (String)TYPE.get().getEnumSimpleValue(this).getValue();
  }

  public final String getGosuValue() {
    return getValue();
  }

  public final String getCode() {
    return this.name();
  }

  public final int getOrdinal() {
    return this.ordinal();
  }

  public final String toString() {
    return stringValue;
  }

}
