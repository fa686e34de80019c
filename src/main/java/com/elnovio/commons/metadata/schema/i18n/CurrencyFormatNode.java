/*
 * A CurrencyFormat element in the localization namespace with a locale's patterns for positive and
 * negative amounts and its text for zero. The getters hand back the raw text without parsing it.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * The patterns a locale writes amounts of its own currency with.
 */
public class CurrencyFormatNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  /**
   * The currencies schema's CurrencyFormat has the same local name but a different namespace, so
   * the two QNames are not equal.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "CurrencyFormat");

  public static final XMLAttributeDeclaration<String> POSITIVE_PATTERN = XMLNodeMetadataBuilder.attribute("positivePattern", String.class).required().build();
  public static final XMLAttributeDeclaration<String> NEGATIVE_PATTERN = XMLNodeMetadataBuilder.attribute("negativePattern", String.class).required().build();
  /**
   * Unlike the two patterns, zeroValue is not marked required here, so getZeroValue can return
   * null.
   */
  public static final XMLAttributeDeclaration<String> ZERO_VALUE = XMLNodeMetadataBuilder.attribute("zeroValue", String.class).build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getPositivePattern() {
    return getAttributeValue( POSITIVE_PATTERN );
  }

  public String getNegativePattern() {
    return getAttributeValue( NEGATIVE_PATTERN );
  }

  public String getZeroValue() {
    return getAttributeValue( ZERO_VALUE );
  }
}
