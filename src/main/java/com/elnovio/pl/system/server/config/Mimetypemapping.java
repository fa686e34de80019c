/*
 * Binds the Mimetypemapping element of the config namespace, exposing its mimetype children as a
 * list of Mimetype nodes read through the MIMETYPES declaration.
 */
package com.elnovio.pl.system.server.config;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * The mimetypes the server knows, each with its file extensions.
 */
public class Mimetypemapping extends PLXMLNode {
  public static final QName ELEMENT_NAME = new QName ("http://elnovio.com/config", "Mimetypemapping");
  static public final XMLChildListDeclaration<Mimetype> MIMETYPES;

static {
  XMLNodeMetadataBuilder bldr = new XMLNodeMetadataBuilder();
  // The declaration is built once when the class loads, so every getMimetypes call reads through
  // the same declaration of the mimetype child list.
  MIMETYPES = XMLNodeMetadataBuilder.childList("mimetype", Mimetype.class).build();
}

  static public String getClassDescription() {
    return null;
  }

  public javax.xml.namespace.QName getDefaultQName () {
    return ELEMENT_NAME;
  }

  public List<Mimetype> getMimetypes() {
    return getChildList(MIMETYPES);
  }
}
