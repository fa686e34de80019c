package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.BooleanXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
@SuperTypeData({})
public final class InboundIntegration_Ordered extends BooleanXmlElement {
  public final static QName $QNAME = new QName("http://elnovio.com/config/integration/inbound", "ordered", "cii");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");
  @Generated("gw.xml.codegen.XmlCodeGenerator")
  @SuppressWarnings("unchecked")
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess,
      "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.InboundIntegration_Ordered",
      "com.elnovio.xsd.config.inbound_integration_config",
      false);

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public final Class<? extends InboundIntegration_Ordered> get$Class() {
    return (Class<InboundIntegration_Ordered>) getClass();
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public InboundIntegration_Ordered() {
    this(new gw.xsd.w3c.xmlschema.types.simple.Boolean());
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public InboundIntegration_Ordered(gw.xsd.w3c.xmlschema.types.simple.Boolean typeInstance) {
    super(-1615476367, $QNAME, TYPE.get(), BooleanXmlElement.TYPEINSTANCETYPE.get(), typeInstance);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  private InboundIntegration_Ordered(XmlElementState state) {
    super(-1615476367, state);
  }

  @Generated("gw.xml.codegen.XmlCodeGenerator")
  public InboundIntegration_Ordered(Boolean __x) {
    this();
    set$Value(__x);
  }
}
