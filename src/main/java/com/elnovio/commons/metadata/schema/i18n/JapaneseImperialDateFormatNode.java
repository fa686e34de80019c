/*
 * Binds the JapaneseImperialDateFormat element to a node whose getters each read one attribute
 * through its declaration and return the stored text unchanged, with no parsing or checks.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * The short, medium and long patterns use the SHORT, MEDIUM and LONG declarations inherited
 * through IDateFormatNode. Only the year, month and day symbols are declared here.
 */
public class JapaneseImperialDateFormatNode
    extends PLXMLNode
    implements IDateFormatNode
{
  public static String getClassDescription() { return null; }

  /**
   * The namespace is written out as a literal that must equal
   * LocalizationNode.LOCALIZATION_NAMESPACE, so the two have to change together.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "JapaneseImperialDateFormat");

  /**
   * Optional, with no default.
   */
  public static final XMLAttributeDeclaration<String> YEAR_SYMBOL = new XMLNodeMetadataBuilder()
      .attribute("yearSymbol", String.class)
      .build();
  /**
   * Declared like YEAR_SYMBOL, with no description or default.
   */
  public static final XMLAttributeDeclaration<String> MONTH_SYMBOL = new XMLNodeMetadataBuilder()
      .attribute("monthSymbol", String.class)
      .build();
  public static final XMLAttributeDeclaration<String> DAY_SYMBOL = new XMLNodeMetadataBuilder()
      .attribute("daySymbol", String.class)
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getShort() {
    // SHORT, MEDIUM and LONG are declared in IDateFormatNode, so their attribute names are set
    // there, not in this class.
    return getAttributeValue( SHORT );
  }

  public String getMedium() {
    return getAttributeValue( MEDIUM );
  }

  public String getLong() {
    return getAttributeValue( LONG );
  }

  public String getYearSymbol()
  {
    return getAttributeValue( YEAR_SYMBOL );
  }

  public String getMonthSymbol()
  {
    return getAttributeValue( MONTH_SYMBOL );
  }

  public String getDaySymbol()
  {
    return getAttributeValue( DAY_SYMBOL );
  }
}
