/*
 * Maps the LinguisticSearchCollation child of a GWLocale and exposes its strength attribute as a
 * CollationStrength, with secondary as the default.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class LinguisticSearchCollationNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "LinguisticSearchCollation");

  /**
   * The default is written as the constant's name so that getStrength can parse it back with
   * valueOf; an element with no strength reads as secondary.
   */
  public static final XMLAttributeDeclaration<CollationStrength> STRENGTH = new XMLNodeMetadataBuilder()
      .attribute("strength", CollationStrength.class)
        .withDescription( "Defines the linguistic search collation \"strength\" for this locale. " +
                          "Set to \"primary\" for linguistic searches that ignore case and accents, " +
                          "and \"secondary\" to ignore case but not accents. " +
                          "\"Tertiary\" is not a valid search strength value." )
        .withDefault( CollationStrength.secondary.name() )
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public CollationStrength getStrength()
  {
    // Enum valueOf is case-sensitive, so the text must match a constant name exactly, such as
    // "secondary"; any other text throws IllegalArgumentException.
    return CollationStrength.valueOf(getAttributeValue(STRENGTH));
  }
}
