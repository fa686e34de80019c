package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.InboundIntegration;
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

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

/**
 * Required root element for the inbound integration config file. inbound-integration element can be repeated as often as necessary.
 */
@SimplePropertyProcessing()
@Generated(value = { "gw.xml.codegen.XmlCodeGenerator" })
@SuperTypeData(value = {})
public final class Integration_Integrations
  extends XmlElement
{
  public static final QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "integrations", "cii");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  public static final QName $ELEMENT_QNAME_InboundIntegration = new QName("http://elnovio.com/config/integration/inbound", "inbound-integration", "cii");
  
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Integration_Integrations", "com.elnovio.xsd.config.inbound_integration_config", false);
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Integrations", "com.elnovio.xsd.config.inbound_integration_config", false);
  
  /**
   * GENERATED: do not modify or remove.
   */
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return TYPEINSTANCETYPE.get();
  }
  
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Integrations get$TypeInstance() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Integrations) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Integrations.class);
  }
  
  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Integrations typeInstance) {
    _state.setTypeInstance(typeInstance);
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public final Class<? extends Integration_Integrations> get$Class() {
    return this.getClass();
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public Integration_Integrations() {
    this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Integrations());
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  public Integration_Integrations(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Integrations typeInstance) {
    super(-1745172334, $QNAME, TYPE.get(), TYPEINSTANCETYPE.get(), typeInstance);
  }
  
  /**
   * GENERATED: do not modify or remove.
   */
  private Integration_Integrations(XmlElementState providedState) {
    super(-1745172334, providedState);
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Mutator for getInboundIntegration() property.
   * @param rhs an object of type java.util.List<com.elnovio.xsd.config.inbound_integration_config.InboundIntegration>
   */
  final public void setInboundIntegration(List<InboundIntegration> rhs) {
    TYPEINSTANCETYPE.get().setPropertyValue(get$TypeInstance(), "_InboundIntegration", rhs);
  }
  
  /**
   * GENERATED: do not modify or remove.
   * Accessor for _InboundIntegration property, of type java.util.List<com.elnovio.xsd.config.inbound_integration_config.InboundIntegration>.
   */
  @Autocreate(value = Callable.class)
  @Autoinsert
  final public List<InboundIntegration> getInboundIntegration() {
    return (List<InboundIntegration>) TYPEINSTANCETYPE.get().getPropertyValue(get$TypeInstance(), "_InboundIntegration");
  }
  
}
