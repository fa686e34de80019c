/*
 * A CalendarWidget element in the localization namespace holding one optional setting of a
 * locale's calendar widget, the year and month heading pattern.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Settings of the calendar widget for a locale.
 */
public class CalendarWidgetNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  /**
   * The same namespace as the localization CurrencyFormat and currency override elements.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "CalendarWidget");

  public static final XMLAttributeDeclaration<String> YEAR_MONTH_FORMAT = new XMLNodeMetadataBuilder()
      .attribute("yearMonthFormat", String.class)
        .withDescription( "Date pattern of the year and month heading shown by the calendar widget." )
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getYearMonthFormat()
  {
    // Null when yearMonthFormat is absent. The pattern is returned as text and not parsed here.
    return getAttributeValue(YEAR_MONTH_FORMAT);
  }
}
