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
public class Sender
  extends AnyType
{
  public final static QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public final static QName $ATTRIBUTE_QNAME_Emailaddress = new QName("", "emailaddress", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Sender", "com.elnovio.pl.system.email.config.email", false);


  public Sender() {
    super(1180351182, TYPE.get());
  }

  private Sender(XmlTypeInstanceState state) {
    super(1180351182, state);
  }

  protected Sender(int $id, XmlTypeInstanceTypeDataImpl $typeData) {
    super($id, $typeData);
  }

  protected Sender(int $id, XmlTypeInstanceState state) {
    super($id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Sender> get$Class() {
    return this.getClass();
  }

  public final void setName(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Name", $value);
  }

  public final void setEmailaddress(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Emailaddress", $value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final java.lang.String getName() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Name");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final java.lang.String getEmailaddress() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Emailaddress");
  }

  @Override
  public Sender get$TypeInstance() {
    return this;
  }

}
