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
public class Document
  extends AnyType
{
  public final static QName $ATTRIBUTE_QNAME_Linkid = new QName("", "linkid", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Document", "com.elnovio.pl.system.email.config.email", false);


  public Document() {
    super(59879284, TYPE.get());
  }

  private Document(XmlTypeInstanceState state) {
    super(59879284, state);
  }

  protected Document(int $id, XmlTypeInstanceTypeDataImpl $typeData) {
    super($id, $typeData);
  }

  protected Document(int $id, XmlTypeInstanceState state) {
    super($id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Document> get$Class() {
    return this.getClass();
  }

  public final void setLinkid(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Linkid", $value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final java.lang.String getLinkid() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Linkid");
  }

  @Override
  public Document get$TypeInstance() {
    return this;
  }

}
