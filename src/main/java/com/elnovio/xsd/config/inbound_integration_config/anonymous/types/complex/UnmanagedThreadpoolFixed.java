package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.UnmanagedThreadpoolFixed_Size;
import com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool;
import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import java.math.BigInteger;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData(com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool.class)
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
public class UnmanagedThreadpoolFixed extends Threadpool {

  public static final QName $ELEMENT_QNAME_Size = new QName("http://elnovio.com/config/integration/inbound", "size", "cii");
  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ATTRIBUTE_QNAME_Disabled = new QName("", "disabled", "");
  public static final QName $ATTRIBUTE_QNAME_Env = new QName("", "env", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolFixed", "com.elnovio.xsd.config.inbound_integration_config", false);
  public UnmanagedThreadpoolFixed() {
    super(-1313708630, TYPE.get());
  }

  private UnmanagedThreadpoolFixed(XmlTypeInstanceState $instanceState) {
    super(-1313708630, $instanceState);
  }

  protected UnmanagedThreadpoolFixed(int $typeVersion, XmlTypeInstanceTypeDataImpl $typeData) {
    super($typeVersion, $typeData);
  }

  protected UnmanagedThreadpoolFixed(int $typeVersion, XmlTypeInstanceState $instanceState) {
    super($typeVersion, $instanceState);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  @Override
  public Class<? extends UnmanagedThreadpoolFixed> get$Class() {
    return this.getClass();
  }

  public final void setSize(BigInteger value) {
    TYPE.get().setPropertyValue(this, "_Size", value);
  }

  public final void setSize_elem(UnmanagedThreadpoolFixed_Size value) {
    TYPE.get().setPropertyValue(this, "_Size_elem", value);
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final BigInteger getSize() {
    return (BigInteger) TYPE.get().getPropertyValue(this, "_Size");
  }

  @Autocreate(value = Callable.class)
  @Autoinsert
  public final UnmanagedThreadpoolFixed_Size getSize_elem() {
    return (UnmanagedThreadpoolFixed_Size) TYPE.get().getPropertyValue(this, "_Size_elem");
  }

  public UnmanagedThreadpoolFixed get$TypeInstance_2() {
    return this;
  }

  @Override
  public UnmanagedThreadpoolFixed get$TypeInstance() {
    return get$TypeInstance_2();
  }
}
