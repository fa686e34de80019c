package com.elnovio.pl.system.email.config.email.anonymous.elements;

import com.elnovio.pl.system.email.config.email.util;

import gw.internal.xml.XmlElementState;
import gw.internal.xml.XmlElementTypeDataImpl;
import gw.internal.xml.codegen.bytecode.InitTypeLockingLazyVar;
import gw.internal.xml.simplevalues.StringXmlElement;
import gw.internal.xml.util.LockingLazyVar;
import gw.lang.SimplePropertyProcessing;
import gw.xml.XmlElementTypeData;
import gw.xml.XmlNamespace;
import gw.xml.annotation.SuperTypeData;

import javax.annotation.Generated;
import javax.xml.namespace.QName;

@SuperTypeData( {
})
@Generated("gw.xml.codegen.XmlCodeGenerator")
@SimplePropertyProcessing
final public class Emailmessage_Body
  extends StringXmlElement
{
  public final static QName $QNAME = new QName("", "body", "");
  public final static XmlNamespace $NAMESPACE = new XmlNamespace("", "");
  private static final LockingLazyVar<XmlElementTypeDataImpl> TYPE = new InitTypeLockingLazyVar( util.SchemaAccess, "com.elnovio.pl.system.email.config.email.anonymous.elements.Emailmessage_Body", "com.elnovio.pl.system.email.config.email", false );

  public static XmlElementTypeData asTypeData() {
    return TYPE.get();
  }

  public final Class<? extends Emailmessage_Body> get$Class() {
    return this.getClass();
  }

  public Emailmessage_Body() {
    this( new gw.xsd.w3c.xmlschema.types.simple.String() );
  }

  public Emailmessage_Body(gw.xsd.w3c.xmlschema.types.simple.String $value) {
    super(-1593450971, $QNAME, TYPE.get(), StringXmlElement.TYPEINSTANCETYPE.get(), $value);
  }

  private Emailmessage_Body(XmlElementState state) {
    super(-1593450971, state);
  }

  public Emailmessage_Body(java.lang.String $value) {
    this();
    set$Value($value);
  }

}
