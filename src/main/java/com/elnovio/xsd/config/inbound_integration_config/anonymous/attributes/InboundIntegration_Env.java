package com.elnovio.xsd.config.inbound_integration_config.anonymous.attributes;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import javax.annotation.Generated;

@SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal", "UNUSED_SYMBOL", "RedundantCast"})
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class InboundIntegration_Env {
  public final static javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("", "env", "");
  public final static gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("", "");
  
  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.attributes.InboundIntegration_Env", "com.elnovio.xsd.config.inbound_integration_config", false);
  
  private InboundIntegration_Env() {
    
  }
  
  public static void set(XmlTypeInstance xmlTypeInstance, String val) {
    TYPE.get().set(xmlTypeInstance, val);
  }
  
  public static void set(XmlElement xmlElement, String val) {
    TYPE.get().set(xmlElement, val);
  }
  
  public static XmlSimpleValue createSimpleValue(String val) {
    return TYPE.get().createSimpleValue(val);
  }
}
