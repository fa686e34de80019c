package com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex;

import com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool;
import com.elnovio.xsd.config.inbound_integration_config.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstance;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SimplePropertyProcessing
@SuperTypeData(com.elnovio.xsd.config.inbound_integration_config.types.complex.Threadpool.class)
@Generated(value = "gw.xml.codegen.XmlCodeGenerator")
public class UnmanagedThreadpoolForkjoin extends Threadpool {

  public static final QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public static final QName $ATTRIBUTE_QNAME_Disabled = new QName("", "disabled", "");
  public static final QName $ATTRIBUTE_QNAME_Env = new QName("", "env", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.xsd.config.inbound_integration_config.anonymous.types.complex.UnmanagedThreadpoolForkjoin", "com.elnovio.xsd.config.inbound_integration_config", false);
  public UnmanagedThreadpoolForkjoin() {
    super(-87685386, TYPE.get());
  }

  private UnmanagedThreadpoolForkjoin(XmlTypeInstanceState $instanceState) {
    super(-87685386, $instanceState);
  }

  protected UnmanagedThreadpoolForkjoin(int $typeVersion, XmlTypeInstanceTypeDataImpl $typeData) {
    super($typeVersion, $typeData);
  }

  protected UnmanagedThreadpoolForkjoin(int $typeVersion, XmlTypeInstanceState $instanceState) {
    super($typeVersion, $instanceState);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  @Override
  public Class<? extends UnmanagedThreadpoolForkjoin> get$Class() {
    return this.getClass();
  }

  public UnmanagedThreadpoolForkjoin get$TypeInstance_2() {
    return this;
  }

  @Override
  public UnmanagedThreadpoolForkjoin get$TypeInstance() {
    return get$TypeInstance_2();
  }
}
