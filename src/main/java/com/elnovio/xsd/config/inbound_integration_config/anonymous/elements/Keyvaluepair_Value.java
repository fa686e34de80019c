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
public final class Keyvaluepair_Value extends StringXmlElement {

  public static final QName $QNAME =
    new QName("http://elnovio.com/config/integration/inbound", "value", "cii");

  public static final XmlNamespace $NAMESPACE =
    new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.Keyvaluepair_Value", "com.elnovio.xsd.config.inbound_integration_config", false);

  public static XmlElementTypeData asTypeData() {
    return (XmlElementTypeData)TYPE.get();
  }

  public final Class<? extends Keyvaluepair_Value> get$Class() {
    return (Class<? extends Keyvaluepair_Value>)this.getClass();
  }

  public Keyvaluepair_Value() {
    this(new gw.xsd.w3c.xmlschema.types.simple.String());
  }

  public Keyvaluepair_Value(gw.xsd.w3c.xmlschema.types.simple.String $value) {
    super(-1519229850, $QNAME, (XmlElementTypeDataImpl)TYPE.get(), (XmlTypeInstanceTypeDataImpl)StringXmlElement.TYPEINSTANCETYPE.get(), $value);
  }

  private Keyvaluepair_Value(XmlElementState $value) {
    super(-1519229850, $value);
  }

  public Keyvaluepair_Value(String $value) {
    this();
    set$Value($value);
  }
}
