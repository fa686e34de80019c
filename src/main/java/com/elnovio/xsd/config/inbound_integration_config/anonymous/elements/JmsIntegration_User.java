package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.StringXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData({})
public final class JmsIntegration_User extends StringXmlElement {

  public static final QName $QNAME =
    new QName("http://elnovio.com/config/integration/inbound", "user", "cii");

  public static final XmlNamespace $NAMESPACE =
    new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_User", "com.elnovio.xsd.config.inbound_integration_config", false);

  public static XmlElementTypeData asTypeData() {
    return (XmlElementTypeData)TYPE.get();
  }

  public final Class<? extends JmsIntegration_User> get$Class() {
    return (Class<? extends JmsIntegration_User>)this.getClass();
  }

  public JmsIntegration_User() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }

  public JmsIntegration_User(gw.xsd.w3c.xmlschema.types.simple.String $value) {
    super(-194631842, $QNAME, (XmlElementTypeDataImpl)TYPE.get(), (XmlTypeInstanceTypeDataImpl)StringXmlElement.TYPEINSTANCETYPE.get(), $value);
  }

  private JmsIntegration_User(XmlElementState $value) {
    super(-194631842, $value);
  }

  public JmsIntegration_User(String $value) {
    this();
    set$Value($value);
  }
}
