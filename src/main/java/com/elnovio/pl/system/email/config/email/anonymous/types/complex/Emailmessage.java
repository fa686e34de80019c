package com.elnovio.pl.system.email.config.email.anonymous.types.complex;

import com.elnovio.pl.system.email.config.email.anonymous.elements.Emailmessage_Body;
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

import java.util.List;
import java.util.concurrent.Callable;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData(AnyType.class)
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public class Emailmessage
  extends AnyType
{
  public final static QName $ELEMENT_QNAME_Sender = new QName("", "sender", "");
  public final static QName $ELEMENT_QNAME_Recipient = new QName("", "recipient", "");
  public final static QName $ELEMENT_QNAME_Replyto = new QName("", "replyto", "");
  public final static QName $ELEMENT_QNAME_Body = new QName("", "body", "");
  public final static QName $ELEMENT_QNAME_Document = new QName("", "document", "");
  public final static QName $ELEMENT_QNAME_Header = new QName("", "header", "");
  public final static QName $ATTRIBUTE_QNAME_Subject = new QName("", "subject", "");
  private static final LockingLazyVar<XmlTypeInstanceTypeDataImpl> TYPE = new InitTypeLockingLazyVar(util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.types.complex.Emailmessage", "com.elnovio.pl.system.email.config.email", false);


  public Emailmessage() {
    super(-1379813692, TYPE.get());
  }

  private Emailmessage(XmlTypeInstanceState state) {
    super(-1379813692, state);
  }

  protected Emailmessage(int $id, XmlTypeInstanceTypeDataImpl $typeData) {
    super($id, $typeData);
  }

  protected Emailmessage(int $id, XmlTypeInstanceState state) {
    super($id, state);
  }

  public static XmlTypeInstanceTypeData asTypeData() {
    return TYPE.get();
  }

  public Class<? extends Emailmessage> get$Class() {
    return this.getClass();
  }

  public final void setSender(com.elnovio.pl.system.email.config.email.Sender $value) {
    TYPE.get().setPropertyValue(this, "_Sender", $value);
  }

  public final void setRecipient(List<com.elnovio.pl.system.email.config.email.Recipient> $value) {
    TYPE.get().setPropertyValue(this, "_Recipient", $value);
  }

  public final void setReplyto(com.elnovio.pl.system.email.config.email.Replyto $value) {
    TYPE.get().setPropertyValue(this, "_Replyto", $value);
  }

  public final void setBody(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Body", $value);
  }

  public final void setBody_elem(Emailmessage_Body $value) {
    TYPE.get().setPropertyValue(this, "_Body_elem", $value);
  }

  public final void setDocument(List<com.elnovio.pl.system.email.config.email.Document> $value) {
    TYPE.get().setPropertyValue(this, "_Document", $value);
  }

  public final void setHeader(List<com.elnovio.pl.system.email.config.email.Header> $value) {
    TYPE.get().setPropertyValue(this, "_Header", $value);
  }

  public final void setSubject(java.lang.String $value) {
    TYPE.get().setPropertyValue(this, "_Subject", $value);
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final com.elnovio.pl.system.email.config.email.Sender getSender() {
    return (com.elnovio.pl.system.email.config.email.Sender) TYPE.get().getPropertyValue(this, "_Sender");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<com.elnovio.pl.system.email.config.email.Recipient> getRecipient() {
    return (List<com.elnovio.pl.system.email.config.email.Recipient>) TYPE.get().getPropertyValue(this, "_Recipient");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final com.elnovio.pl.system.email.config.email.Replyto getReplyto() {
    return (com.elnovio.pl.system.email.config.email.Replyto) TYPE.get().getPropertyValue(this, "_Replyto");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final java.lang.String getBody() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Body");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final Emailmessage_Body getBody_elem() {
    return (Emailmessage_Body) TYPE.get().getPropertyValue(this, "_Body_elem");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<com.elnovio.pl.system.email.config.email.Document> getDocument() {
    return (List<com.elnovio.pl.system.email.config.email.Document>) TYPE.get().getPropertyValue(this, "_Document");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final List<com.elnovio.pl.system.email.config.email.Header> getHeader() {
    return (List<com.elnovio.pl.system.email.config.email.Header>) TYPE.get().getPropertyValue(this, "_Header");
  }

  @Autocreate(Callable.class)
  @Autoinsert
  public final java.lang.String getSubject() {
    return (java.lang.String) TYPE.get().getPropertyValue(this, "_Subject");
  }

  @Override
  public Emailmessage get$TypeInstance() {
    return this;
  }

}
