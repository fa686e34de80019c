package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData({

})
public final class JmsIntegration_JndiProperties extends gw.xml.XmlElement

{

  // QName
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound","jndi-properties","cii");
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound","cii");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_JndiProperty = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound","jndi-property","cii");

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen . bytecode . InitTypeLockingLazyVar ( util.SchemaAccess , "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties" , "com.elnovio.xsd.config.inbound_integration_config" , false ) ;
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen . bytecode . InitTypeLockingLazyVar ( util.SchemaAccess , "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration_JndiProperties" , "com.elnovio.xsd.config.inbound_integration_config" , false ) ;
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
  }
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration_JndiProperties get$TypeInstance_2() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration_JndiProperties) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration_JndiProperties.class);
  }
  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration_JndiProperties v) {
    _state.setTypeInstance(v);
  }
  @SuppressWarnings("cast")
  public static gw.xml.XmlElementTypeData asTypeData() {
    return (gw.xml.XmlElementTypeData)TYPE.get();
  }
  public final java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties> get$Class() {
    return (java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties>)getClass();
  }
  public JmsIntegration_JndiProperties() {
    this(new com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration_JndiProperties());
  }
  public JmsIntegration_JndiProperties(com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.JmsIntegration_JndiProperties impl) {
    super(1323809455, $QNAME, (gw.internal.xml.XmlElementTypeDataImpl) TYPE.get(), (gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), impl);
  }
  private JmsIntegration_JndiProperties(gw.internal.xml.XmlElementState state) {
    super(1323809455, state);
  }
  public final void setJndiProperty(java.util.List<com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties_JndiProperty> param) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance_2() , "_JndiProperty" , param );
  }
  @gw.lang.Autoinsert
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.util.List<com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties_JndiProperty> getJndiProperty() {
    return (java.util.List<com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties_JndiProperty>) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(),"_JndiProperty");
  }


}
