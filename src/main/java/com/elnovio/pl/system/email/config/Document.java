/*
 * Models an email's "document" element whose single "linkid" attribute carries a document link ID,
 * written when emails become XML payloads and read back when emails are loaded.
 */
package com.elnovio.pl.system.email.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * This class models a Document element for an email.
 */
public class Document extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> LINKID = XMLNodeMetadataBuilder.attribute("linkid", String.class).build();

  @Override
  public QName getDefaultQName() {
    return new QName("document");
  }

  public String getDocLinkID() {
    // Returns the attribute's value as declared in LINKID.
    return getAttributeValue( LINKID );
  }

  public void setDocLinkID(String linkid) {
    setAttributeValue(LINKID, linkid);
  }

}
