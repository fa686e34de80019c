package com.elnovio.pl.system.email.config.email.anonymous.types.complex;

import com.elnovio.pl.system.email.config.email.enums.Recipienttype;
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
public class Recipient
  extends AnyType
{
  public final static QName $ATTRIBUTE_QNAME_Name = new QName("", "name", "");
  public final static QName $ATTRIBUTE_QNAME_Emailaddress = new QName("", "emailaddress", "");
  public final static QName $ATTRIBUTE_QNAME_Type = new QName("", "type", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Recipient", "com.elnovio.pl.system.email.config.email", false);


  public Recipient() {
    super(1732796128, TYPE.get());
  }

  private Recipient(XmlTypeInstanceState state) {
    super(1732796128, state);
  }

  protected Recipient(int $id, XmlTypeInstanceTypeDataImpl $typeData) {
    super($id, $typeData);
  }

  protected Recipient(int $id, XmlTypeInstanceState state) {
    super($id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Recipient> get$Class() {
    return this.getClass();
  }

  public final void setName(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Name", $value);
  }

  public final void setEmailaddress(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Emailaddress", $value);
  }

  public final void setType(Recipienttype $value) {
    TYPE.get().setPropertyValue(this, "_Type", $value);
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

  @Autocreate(Callable.class)
  @Autoinsert
  public final Recipienttype getType() {
    return (Recipienttype) TYPE.get().getPropertyValue(this, "_Type");
  }

  @Override
  public Recipient get$TypeInstance() {
    return this;
  }

}
