package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * A locale's replacement for some of the patterns a currency type is written with; a pattern not
 * given keeps the currency type's own.
 */
public class CurrencyFormatOverrideNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "CurrencyFormatOverride");

  public static final XMLAttributeDeclaration<String> POSITIVE_PATTERN = XMLNodeMetadataBuilder.attribute("positivePattern", String.class).build();
  public static final XMLAttributeDeclaration<String> NEGATIVE_PATTERN = XMLNodeMetadataBuilder.attribute("negativePattern", String.class).build();
  public static final XMLAttributeDeclaration<String> ZERO_VALUE = XMLNodeMetadataBuilder.attribute("zeroValue", String.class).build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }
}
