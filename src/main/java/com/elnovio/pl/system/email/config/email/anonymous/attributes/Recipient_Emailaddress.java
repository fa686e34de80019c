package com.elnovio.pl.system.email.config.email.anonymous.attributes;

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
public final class Recipient_Emailaddress {

  public static final QName $QNAME = new QName("", "emailaddress", "");
  public static final XmlNamespace $NAMESPACE = new XmlNamespace("", "");

  private static final LockingLazyVar<XmlAttributeTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.attributes.Recipient_Emailaddress", "com.elnovio.pl.system.email.config.email", false );

  private Recipient_Emailaddress()
  {
  }
  public static void set(XmlTypeInstance xmlTypeInst, java.lang.String val)
  {
    TYPE.get().set( xmlTypeInst, val );
  }

  public static void set(XmlElement xmlElt, java.lang.String val)
  {
    TYPE.get().set( xmlElt, val );
  }

  public static XmlSimpleValue createSimpleValue(java.lang.String val)
  {
    return TYPE.get().createSimpleValue( val );
  }

}
