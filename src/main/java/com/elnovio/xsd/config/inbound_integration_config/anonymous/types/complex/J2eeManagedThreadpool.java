package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.anonymous.elements.J2eeManagedThreadpool_Jndi;
import com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool;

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

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData(Threadpool.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public class J2eeManagedThreadpool extends com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool
{
  final public static QName $ELEMENT_QNAME_Jndi = new QName("http://elnovio.com/config/integration/inbound", "jndi", "cii");
  final public static QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  final public static QName $ATTRIBUTE_QNAME_Disabled = new QName("", "disabled", "");
  final public static QName $ATTRIBUTE_QNAME_Env = new QName("", "env", "");
  final private static LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = (LockingLazyVar) new InitTypeLockingLazyVar(com.elnovio.xsd.config.inbound_integration_config.util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.J2eeManagedThreadpool", "com.elnovio.xsd.config.inbound_integration_config", false);

  // Constructors
  public J2eeManagedThreadpool() {
    super(1425822491, TYPE.get());
  }

  private J2eeManagedThreadpool(XmlTypeInstanceState state) {
    super(1425822491, state);
  }

  protected J2eeManagedThreadpool(int anInt, XmlTypeInstanceTypeDataImpl dataImpl) {
    super(anInt, dataImpl);
  }

  protected J2eeManagedThreadpool(int anInt, XmlTypeInstanceState state) {
    super(anInt, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public java.lang.Class<? extends J2eeManagedThreadpool> get$Class() {
    return this.getClass();
  }

  public final void setJndi(String jndi) {
    TYPE.get().setPropertyValue(this, "_Jndi", jndi);
  }

  public final void setJndi_elem(J2eeManagedThreadpool_Jndi jndi_elem) {
    TYPE.get().setPropertyValue(this, "_Jndi_elem", jndi_elem);
  }

  @Autocreate(value=Callable.class)
  @Autoinsert()
  public final String getJndi() {
    return (String) TYPE.get().getPropertyValue(this, "_Jndi");
  }

  @Autocreate(value=Callable.class)
  @Autoinsert()
  public final J2eeManagedThreadpool_Jndi getJndi_elem() {
    return (J2eeManagedThreadpool_Jndi) TYPE.get().getPropertyValue(this, "_Jndi_elem");
  }

  public J2eeManagedThreadpool get$TypeInstance_2() {
    return this;
  }

  public J2eeManagedThreadpool get$TypeInstance() {
    return this.get$TypeInstance_2();
  }
}
