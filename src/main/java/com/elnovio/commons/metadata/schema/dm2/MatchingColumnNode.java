package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * One column pairing of a join table consistency check: a column of the table and the join
 * column it must match.
 */
public class MatchingColumnNode extends PLXMLNode {
  public static final XMLAttributeDeclaration<String> NAME = XMLNodeMetadataBuilder.attribute("name", String.class)
      .required()
      .build();
  public static final XMLAttributeDeclaration<String> JOINCOLUMN = XMLNodeMetadataBuilder.attribute("joincolumn", String.class)
      .required()
      .build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "matchingcolumn";
  }

  public String getName() {
    return getAttributeValue(NAME);
  }

  public String getJoinColumn() {
    return getAttributeValue(JOINCOLUMN);
  }
}
