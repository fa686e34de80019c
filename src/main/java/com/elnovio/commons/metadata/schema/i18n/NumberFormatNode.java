/*
 * Models the NumberFormat element of the localization namespace, reading its decimal and thousands
 * separator symbols as strings through two attribute declarations, neither of which is required or
 * given a default.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * The symbols a locale writes numbers with.
 */
public class NumberFormatNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "NumberFormat");

  /**
   * Typed as String, so the symbol is returned as given, with no check here that it is a single
   * character.
   */
  public static final XMLAttributeDeclaration<String> DECIMAL_SYMBOL = new XMLNodeMetadataBuilder()
      .attribute("decimalSymbol", String.class)
      .build();
  public static final XMLAttributeDeclaration<String> THOUSANDS_SYMBOL = new XMLNodeMetadataBuilder()
      .attribute("thousandsSymbol", String.class)
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getDecimalSymbol() {
    return getAttributeValue( DECIMAL_SYMBOL );
  }

  public String getThousandsSymbol() {
    return getAttributeValue( THOUSANDS_SYMBOL );
  }
}
