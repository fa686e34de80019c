package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * How a locale writes amounts of one currency type, named by its code.
 */
public class CurrencyTypeOverrideNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "CurrencyTypeOverride");

  public static final XMLAttributeDeclaration<String> CODE = XMLNodeMetadataBuilder.attribute("code", String.class).required().build();

  public static final XMLChildElementDeclaration<CurrencyFormatOverrideNode> CURRENCY_FORMAT_OVERRIDE = new XMLNodeMetadataBuilder()
      .childElement("CurrencyFormatOverride", CurrencyFormatOverrideNode.class)
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getCode() {
    return getAttributeValue( CODE );
  }

  /**
   * Null when the locale overrides no pattern of the currency type.
   */
  public CurrencyFormatOverrideNode getCurrencyFormatOverride() {
    return getChildElement( CURRENCY_FORMAT_OVERRIDE );
  }
}
