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
 * If true, stop polling this connection if an error occurs.
 * Default value is from Inbound-Integrations element's stoponerror attribute.
 */
@SimplePropertyProcessing()
@Generated(value = { "gw.xml.codegen.XmlCodeGenerator" })
@SuperTypeData(value = {})
public final class InboundIntegration_Stoponerror
  extends BooleanXmlElement
{
  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "stoponerror", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Stoponerror", "com.elnovio.xsd.config.inbound_integration_config", false);
  
  /**
   * GENERATED: do not modify or remove.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public final Class<? extends InboundIntegration_Stoponerror> get$Class() {
    return this.getClass();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public InboundIntegration_Stoponerror() {
    this(new gw.xsd.w3c.xmlschema.types.simple.Boolean());
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public InboundIntegration_Stoponerror(gw.xsd.w3c.xmlschema.types.simple.Boolean typeInstance) {
    super(1452382283, $QNAME, TYPE.get(), (XmlTypeInstanceTypeDataImpl) BooleanXmlElement.TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  private InboundIntegration_Stoponerror(XmlElementState providedState) {
    super(1452382283, providedState);
  }
  
  public InboundIntegration_Stoponerror(Boolean rhs) {
    this();
    set$Value(rhs);
  }
  
}
