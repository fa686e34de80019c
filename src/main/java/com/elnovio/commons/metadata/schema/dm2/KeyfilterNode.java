package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A keyfilter names a single typekey that a typekey's set of legal values is filtered on
 */
public class KeyfilterNode extends PLXMLNode {

  public static final XMLAttributeDeclaration<String> NAME;

  static {
    new XMLNodeMetadataBuilder();
    // The name attribute is required, so every keyfilter element must carry one; this is the
    // single typekey it filters on.
    NAME = XMLNodeMetadataBuilder.attribute("name", String.class).required().build();
  }

  public static String getClassDescription() {
    return null;
  }

  public String getDefaultElementName() {
    return "keyfilter";
  }

  /**
   * Returns the declared name attribute of this keyfilter element.
   */
  public String getName() {
    return getAttributeValue(NAME);
  }
}
