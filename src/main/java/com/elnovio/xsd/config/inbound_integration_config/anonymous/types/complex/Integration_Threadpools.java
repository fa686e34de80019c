package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.Threadpool;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData(AnyType.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public class Integration_Threadpools extends gw.xsd.w3c.xmlschema.types.complex.AnyType
{
  final public static QName $ELEMENT_QNAME_Threadpool = new QName("http://elnovio.com/config/integration/inbound", "threadpool", "cii");
  final private static LockingLazyVar<gw.internal.xml.XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar(com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.Integration_Threadpools", "com.elnovio.xsd.config.inbound_integration_config", false);

  // Constructors
  public Integration_Threadpools() {
    super(180747840, TYPE.get());
  }

  private Integration_Threadpools(XmlTypeInstanceState state) {
    super(180747840, state);
  }

  protected Integration_Threadpools(int anInt, gw.internal.xml.XmlTypeInstanceTypeDataImpl dataImpl) {
    super(anInt, dataImpl);
  }

  protected Integration_Threadpools(int anInt, XmlTypeInstanceState state) {
    super(anInt, state);
  }

  public static gw.xml.XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.lang.Class<? extends Integration_Threadpools> get$Class() {
    return this.getClass();
  }

  public final void setThreadpool(java.util.List<Threadpool> threadpools) {
    TYPE.get().setPropertyValue(this, "_Threadpool", threadpools);
  }

  @Autocreate(value=Callable.class)
  @Autoinsert()
  public final java.util.List<Threadpool> getThreadpool() {
    return (java.util.List<Threadpool>) TYPE.get().getPropertyValue(this, "_Threadpool");
  }

  public Integration_Threadpools get$TypeInstance() {
    return this;
  }
}
