package com.elnovio.pl.system.email.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * This class models a recipient element of an email: a name, an email address and whether the
 * recipient is a To, CC or BCC recipient.
 */
public class Recipient extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class).build();
  public static final XMLAttributeDeclaration<String> EMAILADDRESS = XMLNodeMetadataBuilder.attribute("emailaddress", String.class).build();
  public static final XMLAttributeDeclaration<Recipienttype> TYPE = XMLNodeMetadataBuilder.attribute("type", Recipienttype.class).build();

  @Override
  public QName getDefaultQName() {
    return new QName("recipient");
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

  /**
   * The type, or null when the attribute is absent or names no type.
   */
  public Recipienttype getType() {
    String type = getAttributeValue(TYPE);
    for (Recipienttype recipientType : Recipienttype.values()) {
      if (recipientType.name().equals(type)) {
        return recipientType;
      }
    }
    return null;
  }

  public void setType(Recipienttype type) {
    setAttributeValue(TYPE, type != null ? type.name() : null);
  }
}
