/*
 * Models a CurrencyFormat element: required patterns for positive and negative amounts, a required
 * zero value, and a declared list of named format profiles. The element name is built in the
 * shared currencies namespace.
 */
package com.elnovio.commons.metadata.schema.currency;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class CurrencyFormatNode extends PLXMLNode {

  public static final javax.xml.namespace.QName ELEMENT_NAME = new QName(CurrenciesNode.CURRENCIES_NAMESPACE, "CurrencyFormat");

  @Override
  public javax.xml.namespace.QName getDefaultQName() {return ELEMENT_NAME;}

  /**
   * Pattern for positive amounts. Like the negative pattern and zero value, it is declared
   * required through the metadata builder.
   */
  public static final XMLAttributeDeclaration<String> POSITIVE_PATTERN = XMLNodeMetadataBuilder.attribute("positivePattern", String.class).required().build();
  /** A negative format for the number. */
  public static final XMLAttributeDeclaration<String> NEGATIVE_PATTERN = XMLNodeMetadataBuilder.attribute("negativePattern", String.class).required().build();
  /** A zero value, such as 0.00. */
  public static final XMLAttributeDeclaration<String> ZERO_VALUE = XMLNodeMetadataBuilder.attribute("zeroValue", String.class).required().build();
  /** Named profiles that change the value and format a currency amount is rendered with. */
  public static final XMLChildListDeclaration<CurrencyFormatProfileNode> CURRENCY_FORMAT_PROFILES = XMLNodeMetadataBuilder.childList("CurrencyFormatProfile", CurrencyFormatProfileNode.class).build();

  /**
   * These getters return the raw attribute text from the base class; no pattern syntax is checked
   * here.
   */
  public String getPositivePattern() {return getAttributeValue(POSITIVE_PATTERN);}
  public String getNegativePattern() {return getAttributeValue(NEGATIVE_PATTERN);}
  public String getZeroValue() {return getAttributeValue(ZERO_VALUE);}

  public static String getClassDescription() {
    return null;
  }
}
