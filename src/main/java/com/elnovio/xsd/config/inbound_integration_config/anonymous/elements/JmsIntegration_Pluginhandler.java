package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

import com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString;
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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData({})
public final class JmsIntegration_Pluginhandler extends XmlElement {

  public static final QName $QNAME =
    new QName("http://elnovio.com/config/integration/inbound", "pluginhandler", "cii");

  public static final XmlNamespace $NAMESPACE =
    new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.JmsIntegration_Pluginhandler", "com.elnovio.xsd.config.inbound_integration_config", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
    (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.types.simple.NonEmptyString", "com.elnovio.xsd.config.inbound_integration_config", false);
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
  }
  public final NonEmptyString get$TypeInstance_2() {
    return (NonEmptyString)super.get$TypeInstance().cast(NonEmptyString.class);
  }

  public final void set$TypeInstance(NonEmptyString $TypeInstance) {
    _state.setTypeInstance($TypeInstance);
  }
  public static XmlElementTypeData asTypeData() {
    return (XmlElementTypeData)TYPE.get();
  }

  public final Class<? extends JmsIntegration_Pluginhandler> get$Class() {
    return (Class<? extends JmsIntegration_Pluginhandler>)this.getClass();
  }

  public JmsIntegration_Pluginhandler() {
    this(new NonEmptyString());
  }

  public JmsIntegration_Pluginhandler(NonEmptyString $value) {
    super(241439364, $QNAME, (XmlElementTypeDataImpl)TYPE.get(), (XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get(), $value);
  }

  private JmsIntegration_Pluginhandler(XmlElementState $value) {
    super(241439364, $value);
  }

  public JmsIntegration_Pluginhandler(String $value) {
    this();
    set$Value($value);
  }
  public final void setValue(String dynamicValue) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "Value", dynamicValue);
  }
  public final void set$Value(String dynamicValue) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "Value", dynamicValue);
  }

  @Autocreate(value=Callable.class)
  @Autoinsert
  public final String getValue() {
    return (String)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "Value");
  }

  @Autocreate(value=Callable.class)
  @Autoinsert
  public final String get$Value() {
    return (String)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "Value");
  }

}
