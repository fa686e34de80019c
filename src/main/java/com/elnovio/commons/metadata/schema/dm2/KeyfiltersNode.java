/*
 * Models a keyfilters XML element whose only declared content is a list of keyfilter children,
 * each read as a KeyfilterNode. The static KEYFILTERS declaration is built once when the class
 * loads. getKeyfilters then passes it to getChildList, so the child name "keyfilter" given here
 * must match the child element name used in the XML.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * Keyfilters
 * <p>
 * ============================================================================ KEYFILTERS ============================================================================ A keyfilters names a set of typekeys that a typekeys set of legal values is filtered on
 */
public class KeyfiltersNode extends PLXMLNode {

  public static final XMLChildListDeclaration<KeyfilterNode> KEYFILTERS;

  static {
    new XMLNodeMetadataBuilder();
    KEYFILTERS = XMLNodeMetadataBuilder.childList("keyfilter", KeyfilterNode.class).build();
  }

  public static String getClassDescription() {
    return "============================================================================ KEYFILTERS ============================================================================ A keyfilters names a set of typekeys that a typekeys set of legal values is filtered on";
  }

  public String getDefaultElementName() {
    return "keyfilters";
  }

  /**
   * Reads the children through the shared KEYFILTERS declaration, so it yields only elements named
   * keyfilter.
   */
  public List<KeyfilterNode> getKeyfilters() {
    return getChildList(KEYFILTERS);
  }
}
