package com.elnovio.xsd.config.inbound_integration_config.anonymous.elements;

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
import gw.xsd.w3c.xmlschema.types.simple.PositiveInteger;

import java.math.BigInteger;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
@SuperTypeData({})
public final class UnmanagedThreadpoolFixed_Size extends XmlElement {

  public static final QName $QNAME =
    new QName("http://elnovio.com/config/integration/inbound", "size", "cii");

  public static final XmlNamespace $NAMESPACE =
    new XmlNamespace("http://elnovio.com/config/integration/inbound", "cii");

  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE =
    (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.UnmanagedThreadpoolFixed_Size", "com.elnovio.xsd.config.inbound_integration_config", false);

  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPEINSTANCETYPE =
    (LockingLazyVar)new InitTypeLockingLazyVar(util.SchemaAccess, "gw.xsd.w3c.xmlschema.types.simple.PositiveInteger", "gw.xsd.w3c.xmlschema", true);
  public static XmlTypeInstanceTypeData getDefaultTypeInstanceTypeData() {
    return (XmlTypeInstanceTypeData)TYPEINSTANCETYPE.get();
  }
  public final PositiveInteger get$TypeInstance_2() {
    return (PositiveInteger)super.get$TypeInstance().cast(PositiveInteger.class);
  }

  public final void set$TypeInstance(PositiveInteger $TypeInstance) {
    _state.setTypeInstance($TypeInstance);
  }
  public static XmlElementTypeData asTypeData() {
    return (XmlElementTypeData)TYPE.get();
  }

  public final Class<? extends UnmanagedThreadpoolFixed_Size> get$Class() {
    return (Class<? extends UnmanagedThreadpoolFixed_Size>)this.getClass();
  }

  public UnmanagedThreadpoolFixed_Size() {
    this(new PositiveInteger());
  }

  public UnmanagedThreadpoolFixed_Size(PositiveInteger $value) {
    super(-883452400, $QNAME, (XmlElementTypeDataImpl)TYPE.get(), (XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get(), $value);
  }

  private UnmanagedThreadpoolFixed_Size(XmlElementState $value) {
    super(-883452400, $value);
  }

  public UnmanagedThreadpoolFixed_Size(BigInteger $value) {
    this();
    set$Value($value);
  }
  public final void setValue(BigInteger dynamicValue) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "Value", dynamicValue);
  }
  public final void set$Value(BigInteger dynamicValue) {
    ((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).setPropertyValue(this.get$TypeInstance_2(), "Value", dynamicValue);
  }

  @Autocreate(value=Callable.class)
  @Autoinsert
  public final BigInteger getValue() {
    return (BigInteger)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "Value");
  }

  @Autocreate(value=Callable.class)
  @Autoinsert
  public final BigInteger get$Value() {
    return (BigInteger)((XmlTypeInstanceTypeDataImpl)TYPEINSTANCETYPE.get()).getPropertyValue(this.get$TypeInstance_2(), "Value");
  }

}
