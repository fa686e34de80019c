/*
 * Binds the replyto XML element as two string attributes, name and emailaddress. Each getter and
 * setter passes its static declaration to the inherited attribute methods. It has the same
 * attributes as Sender, but a class of its own, so it has its own default element name, replyto.
 */
package com.elnovio.pl.system.email.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * This class models the replyto element of an email: a name and an email address.
 */
public class Replyto extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).build();
  public static final XMLAttributeDeclaration<String> EMAILADDRESS = XMLNodeMetadataBuilder.attribute("emailaddress", String.class).build();

  @Override
  public QName getDefaultQName() {
    return new QName("replyto");
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public void setName(String name) {
    setAttributeValue(NAME, name);
  }

  public String getEmailaddress() {
    return getAttributeValue(EMAILADDRESS);
  }

  public void setEmailaddress(String emailaddress) {
    setAttributeValue(EMAILADDRESS, emailaddress);
  }
}
