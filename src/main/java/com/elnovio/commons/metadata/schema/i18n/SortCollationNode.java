/*
 * Maps the SortCollation child of a GWLocale and exposes its strength attribute as a
 * CollationStrength, with secondary as the default.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class SortCollationNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "SortCollation");

  /**
   * Writing the default as the constant's name lets getStrength parse it back with valueOf, so an
   * element with no strength attribute reads as secondary.
   */
  public static final XMLAttributeDeclaration<CollationStrength> STRENGTH = new XMLNodeMetadataBuilder()
      .attribute("strength", CollationStrength.class)
        .withDescription( "Defines the sorting collation \"strength\" for this locale. " +
                          "The meaning depends on the specific locale, but generally, " +
                          "\"primary\" considers only character weights, " +
                          "\"secondary\" also considers accent differences, " +
                          "and \"tertiary\" also considers case differences. " +
                          "See the documentation for java.text.Collator for more information." )
        .withDefault( CollationStrength.secondary.name() )
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public CollationStrength getStrength()
  {
    // valueOf matches constant names exactly, including letter case; unknown text throws
    // IllegalArgumentException instead of falling back to the default.
    return CollationStrength.valueOf(getAttributeValue(STRENGTH));
  }
}
