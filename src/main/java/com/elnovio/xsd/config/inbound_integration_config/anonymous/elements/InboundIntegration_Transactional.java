package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.BooleanXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * <simpleType name="Boolean">
 *   <restriction base="boolean"/>
 * </simpleType>
 * If true, wrap message processing in a transaction.
 * Default value is from Inbound-Integrations element's transactional attribute (default:true)
 */
@SimplePropertyProcessing()
@Generated(value = { "gw.xml.codegen.XmlCodeGenerator" })
@SuperTypeData(value = {})
public final class InboundIntegration_Transactional
  extends BooleanXmlElement
{
  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "transactional", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Transactional", "com.elnovio.xsd.config.inbound_integration_config", false);
  
  /**
   * GENERATED: do not modify or remove.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public final Class<? extends InboundIntegration_Transactional> get$Class() {
    return this.getClass();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public InboundIntegration_Transactional() {
    this(new gw.xsd.w3c.xmlschema.types.simple.Boolean());
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public InboundIntegration_Transactional(gw.xsd.w3c.xmlschema.types.simple.Boolean typeInstance) {
    super(1851301261, $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) BooleanXmlElement.TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  private InboundIntegration_Transactional(XmlElementState providedState) {
    super(1851301261, providedState);
  }
  
  public InboundIntegration_Transactional(Boolean rhs) {
    this();
    set$Value(rhs);
  }
  
}
