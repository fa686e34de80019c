package com.elnovio.pl.system.email.config.email.anonymous.types.complex;

import com.elnovio.pl.system.email.config.email.util;

import gw.internal.xml.XmlTypeInstanceState;
import gw.internal.xml.XmlTypeInstanceTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.Autocreate;
import gw.lang.Autoinsert;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlTypeInstanceTypeData;
import gw.xml.annotation.SuperTypeData;
import gw.xsd.w3c.xmlschema.types.complex.AnyType;

import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData(AnyType.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public class Header
  extends AnyType
{
  public final static QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public final static QName $ATTRIBUTE_QNAME_Value = new QName("", "value", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Header", "com.elnovio.pl.system.email.config.email", false);


  public Header() {
    super(865043238, TYPE.get());
  }

  private Header(XmlTypeInstanceState state) {
    super(865043238, state);
  }

  protected Header(int $id, XmlTypeInstanceTypeDataImpl $typeData) {
    super($id, $typeData);
  }

  protected Header(int $id, XmlTypeInstanceState state) {
    super($id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Header> get$Class() {
    return this.getClass();
  }

  public final void setName(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Name", $value);
  }

  public final void setValue(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Value", $value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final java.lang.String getName() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Name");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final java.lang.String getValue() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Value");
  }

  @Override
  public Header get$TypeInstance() {
    return this;
  }

}
