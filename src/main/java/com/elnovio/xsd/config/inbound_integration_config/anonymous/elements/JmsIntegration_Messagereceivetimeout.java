package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData({

})
public final class JmsIntegration_Messagereceivetimeout extends gw.xml.XmlElement

{

  // QName
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound","messagereceivetimeout","cii");
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound","cii");

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen . bytecode . InitTypeLockingLazyVar ( util.SchemaAccess , "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messagereceivetimeout" , "com.elnovio.xsd.config.inbound_integration_config" , false ) ;
  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen . bytecode . InitTypeLockingLazyVar ( util.SchemaAccess , "gw.xsd.w3c.xmlschema.types.simple.UnsignedInt" , "gw.xsd.w3c.xmlschema" , true ) ;
  public static gw.xml.XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (gw.xml.XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
  }
  public final gw.xsd.w3c.xmlschema.types.simple.UnsignedInt get$TypeInstance_2() {
    return (gw.xsd.w3c.xmlschema.types.simple.UnsignedInt) super.get$TypeInstance().cast(gw.xsd.w3c.xmlschema.types.simple.UnsignedInt.class);
  }
  public final void set$TypeInstance(gw.xsd.w3c.xmlschema.types.simple.UnsignedInt v) {
    _state.setTypeInstance(v);
  }
  @SuppressWarnings("cast")
  public static gw.xml.XmlElementTypeData asTypeData() {
    return (gw.xml.XmlElementTypeData)TYPE.get();
  }
  public final java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messagereceivetimeout> get$Class() {
    return (java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messagereceivetimeout>)getClass();
  }
  public JmsIntegration_Messagereceivetimeout() {
    this(new gw.xsd.w3c.xmlschema.types.simple.UnsignedInt());
  }
  public JmsIntegration_Messagereceivetimeout(gw.xsd.w3c.xmlschema.types.simple.UnsignedInt impl) {
    super(1657883058, $QNAME, (gw.internal.xml.XmlElementTypeDataImpl) TYPE.get(), (gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get(), impl);
  }
  private JmsIntegration_Messagereceivetimeout(gw.internal.xml.XmlElementState state) {
    super(1657883058, state);
  }
  public JmsIntegration_Messagereceivetimeout(java.lang.Long  value) {
    this();
    set$Value(value);
  }

  public final void setValue(java.lang.Long  param) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance_2() , "Value" , param );
  }
  public final void set$Value(java.lang.Long  param) {
    ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).setPropertyValue( get$TypeInstance_2() , "Value" , param );
  }
  @gw.lang.Autoinsert
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.Long  getValue() {
    return (java.lang.Long) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(),"Value");
  }
  @gw.lang.Autoinsert
  @gw.lang.Autocreate(java.util.concurrent.Callable.class)
  public final java.lang.Long  get$Value() {
    return (java.lang.Long) ((gw.internal.xml.XmlTypeInstanceTypeDataImpl) TYPEINSTANCETYPE.get()).getPropertyValue(get$TypeInstance_2(),"Value");
  }

}
