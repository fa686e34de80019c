package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData({

})
public final class JmsIntegration_JndiProperties_JndiProperty extends gw.xml.XmlElement

{

  // QName
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound","jndi-property","cii");
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound","cii");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Key = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound","key","cii");
  public static final javax.xml.namespace.QName $ELEMENT_QNAME_Value = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound","value","cii");

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen . bytecode . InitTypeLockingLazyVar ( util.SchemaAccess , "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties_JndiProperty" , "com.elnovio.xsd.config.inbound_integration_config" , false ) ;
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen . bytecode . InitTypeLockingLazyVar ( util.SchemaAccess , "com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair" , "com.elnovio.xsd.config.inbound_integration_config" , false ) ;
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
  }
  public final com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair get$TypeInstance_2() {
    return (com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair) super.get$TypeInstance().cast(com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair.class);
  }
  public final void set$TypeInstance(com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair v) {
    _state.setTypeInstance(v);
  }
  @SuppressWarnings("cast")
  public static gw.xml.XmlElementTypeData asTypeData() {
    return (gw.xml.XmlElementTypeData)TYPE.get();
  }
  public final java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties_JndiProperty> get$Class() {
    return (java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_JndiProperties_JndiProperty>)getClass();
  }
  public JmsIntegration_JndiProperties_JndiProperty() {
    this(new com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair());
  }
  public JmsIntegration_JndiProperties_JndiProperty(com.elnovio.xsd.config.inbound_integration_config.types.complex.Keyvaluepair impl) {
    super(-1489282706, $QNAME, (gw.internal.xml.XmlElementTypeDataImpl) TYPE.get(), (gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), impl);
  }
  private JmsIntegration_JndiProperties_JndiProperty(gw.internal.xml.XmlElementState state) {
    super(-1489282706, state);
  }
  public final void setKey(java.lang.String param) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance_2() , "_Key" , param );
  }
  public final void setKey_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Key param) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance_2() , "_Key_elem" , param );
  }
  public final void setValue(java.lang.String param) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance_2() , "_Value" , param );
  }
  public final void setValue_elem(com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Value param) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance_2() , "_Value_elem" , param );
  }
  @gw.lang.Autoinsert
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getKey() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(),"_Key");
  }
  @gw.lang.Autoinsert
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Key getKey_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Key) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(),"_Key_elem");
  }
  @gw.lang.Autoinsert
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.String getValue() {
    return (java.lang.String) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(),"_Value");
  }
  @gw.lang.Autoinsert
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Value getValue_elem() {
    return (com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Value) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(),"_Value_elem");
  }


}
