package com.elnovio.pl.system.email.config;

import gw.xml.parser2.PLXMLNode;

import javax.xml.namespace.QName;

/**
 * This class models the body element of an email; the body is the element's text.
 */
public class Body extends PLXMLNode {

  @Override
  public QName getDefaultQName() {
    return new QName("body");
  }
}
