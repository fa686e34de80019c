package com.elnovio.pl.system.email.config.email.anonymous.attributes;

import com.elnovio.pl.system.email.config.email.enums.Recipienttype;
import com.elnovio.pl.system.email.config.email.util;

import gw.internal.xml.XmlAttributeTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElement;
import gw.xml.XmlNamespace;
import gw.xml.XmlSimpleValue;
import gw.xml.XmlTypeInstance;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
public final class Recipient_Type {

  public static final QName $QNAME = new QName("", "type", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.attributes.Recipient_Type", "com.elnovio.pl.system.email.config.email", false );

  private Recipient_Type()
  {
  }
  public static void set(XmlTypeInstance xmlTypeInst, Recipienttype val)
  {
    TYPE.get().set( xmlTypeInst, val );
  }

  public static void set(XmlElement xmlElt, Recipienttype val)
  {
    TYPE.get().set( xmlElt, val );
  }

  public static XmlSimpleValue createSimpleValue(Recipienttype val)
  {
    return TYPE.get().createSimpleValue( val );
  }

}
