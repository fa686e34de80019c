package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData({

})
public final class JmsIntegration_Nolocal extends gw.internal.xml.simplevalues.BooleanXmlElement

{

  // QName
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound","nolocal","cii");
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound","cii");

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen . bytecode . InitTypeLockingLazyVar ( util.SchemaAccess , "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Nolocal" , "com.elnovio.xsd.config.inbound_integration_config" , false ) ;
  @SuppressWarnings("cast")
  public static gw.xml.XmlElementTypeData asTypeData() {
    return (gw.xml.XmlElementTypeData)TYPE.get();
  }
  public final java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Nolocal> get$Class() {
    return (java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Nolocal>)getClass();
  }
  public JmsIntegration_Nolocal() {
    this(new gw.xsd.w3c.xmlschema.types.simple.Boolean());
  }
  public JmsIntegration_Nolocal(gw.xsd.w3c.xmlschema.types.simple.Boolean impl) {
    super(-2096956969, $QNAME, (gw.internal.xml.XmlElementTypeDataImpl) TYPE.get(), (gw.internal.xml.XmlTypeInstanceTypeDataImpl) gw.internal.xml.simplevalues.BooleanXmlElement.TYPEINSTANCETYPE.get(), impl);
  }
  private JmsIntegration_Nolocal(gw.internal.xml.XmlElementState state) {
    super(-2096956969, state);
  }
  public JmsIntegration_Nolocal(java.lang.Boolean  value) {
    this();
    set$Value(value);
  }


}
