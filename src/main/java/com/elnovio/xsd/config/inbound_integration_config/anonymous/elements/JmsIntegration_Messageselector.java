package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

@javax.annotation.Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@gw.lang.SimplePropertyProcessing
@gw.xml.annotation.SuperTypeData({

})
public final class JmsIntegration_Messageselector extends gw.internal.xml.simplevalues.StringXmlElement

{

  // QName
  public static final javax.xml.namespace.QName $QNAME = new javax.xml.namespace.QName("http://elnovio.com/config/integration/inbound","messageselector","cii");
  public static final gw.xml.XmlNamespace $NAMESPACE = new gw.xml.XmlNamespace("http://elnovio.com/config/integration/inbound","cii");

  private static final gw.internal.xml.util.LockingLazyVar<gw.internal.xml.XmlElementTypeDataImpl> TYPE = (gw.internal.xml.util.LockingLazyVar) new gw.internal.xml.codegen . bytecode . InitTypeLockingLazyVar ( util.SchemaAccess , "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messageselector" , "com.elnovio.xsd.config.inbound_integration_config" , false ) ;
  @SuppressWarnings("cast")
  public static gw.xml.XmlElementTypeData asTypeData() {
    return (gw.xml.XmlElementTypeData)TYPE.get();
  }
  public final java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messageselector> get$Class() {
    return (java.lang.Class<? extends com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Messageselector>)getClass();
  }
  public JmsIntegration_Messageselector() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }
  public JmsIntegration_Messageselector(gw.xsd.w3c.xmlschema.types.simple.String impl) {
    super(-1218455693, $QNAME, (gw.internal.xml.XmlElementTypeDataImpl) TYPE.get(), (gw.internal.xml.XmlTypeInstanceTypeDataImpl) gw.internal.xml.simplevalues.StringXmlElement.TYPEINSTANCETYPE.get(), impl);
  }
  private JmsIntegration_Messageselector(gw.internal.xml.XmlElementState state) {
    super(-1218455693, state);
  }
  public JmsIntegration_Messageselector(java.lang.String  value) {
    this();
    set$Value(value);
  }


}
