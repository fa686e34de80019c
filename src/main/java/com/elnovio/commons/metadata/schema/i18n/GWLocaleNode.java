/*
 * Maps a GWLocale element of the localization file. Static declarations list its required name,
 * code and typecode attributes, an optional default calendar, and its format and collation
 * children. Each getter reads one declared attribute or child through the inherited PLXMLNode
 * accessors; only the calendar getter converts text, through CalendarType.getTypeByName. The date,
 * time, number and currency formats are declared required. Sort collation, linguistic search
 * collation and the Japanese imperial date format are optional, and currency type overrides form a
 * list that may hold any number of entries.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

public class GWLocaleNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "GWLocale");

  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder()
      .attribute("name", String.class)
        .required()
      .build();
  public static final XMLAttributeDeclaration<String> CODE = new XMLNodeMetadataBuilder()
      .attribute("code", String.class)
        .required()
      .build();
  /**
   * Required like name and code, and read back by getTypecode as plain text.
   */
  public static final XMLAttributeDeclaration<String> TYPECODE = new XMLNodeMetadataBuilder()
      .attribute("typecode", String.class)
        .required()
      .build();
  /**
   * No default is declared here, so an absent attribute reaches getDefaultCalendar as absent text,
   * and the name lookup there decides the result.
   */
  public static final XMLAttributeDeclaration<CalendarType> DEFAULT_CALENDAR = new XMLNodeMetadataBuilder()
      .attribute("defaultCalendar", CalendarType.class)
        .withDescription( "Default calendar type for this locale. If not specified, Gregorian calendar is the default." )
      .build();

  /**
   * Optional single child; SortCollationNode gives its strength attribute a default of secondary.
   */
  public static final XMLChildElementDeclaration<SortCollationNode> SORTCOLLATION = new XMLNodeMetadataBuilder()
      .childElement("SortCollation", SortCollationNode.class)
      .build();
  /**
   * Optional single child; LinguisticSearchCollationNode also defaults its strength to secondary.
   */
  public static final XMLChildElementDeclaration<LinguisticSearchCollationNode> LINGUISTICSEARCHCOLLATION = new XMLNodeMetadataBuilder()
      .childElement("LinguisticSearchCollation", LinguisticSearchCollationNode.class)
      .build();
  public static final XMLChildElementDeclaration<DateFormatNode> DATE_FORMAT = new XMLNodeMetadataBuilder()
      .childElement("DateFormat", DateFormatNode.class)
        .required()
      .build();
  /**
   * Optional, unlike the required DateFormat, TimeFormat, NumberFormat and CurrencyFormat
   * children.
   */
  public static final XMLChildElementDeclaration<JapaneseImperialDateFormatNode> JAPANESE_IMPERIAL_DATE_FORMAT = new XMLNodeMetadataBuilder()
      .childElement("JapaneseImperialDateFormat", JapaneseImperialDateFormatNode.class)
      .build();
  public static final XMLChildElementDeclaration<TimeFormatNode> TIME_FORMAT = new XMLNodeMetadataBuilder()
      .childElement("TimeFormat", TimeFormatNode.class)
        .required()
      .build();
  public static final XMLChildElementDeclaration<NumberFormatNode> NUMBER_FORMAT = new XMLNodeMetadataBuilder()
      .childElement("NumberFormat", NumberFormatNode.class)
        .required()
      .build();
  public static final XMLChildElementDeclaration<CurrencyFormatNode> CURRENCY_FORMAT = new XMLNodeMetadataBuilder()
      .childElement("CurrencyFormat", CurrencyFormatNode.class)
        .required()
        .withDescription( "For BaseCurrency display on non-multicurrency claim" )
      .build();
  /**
   * A list child, so a locale may give zero or more currency overrides.
   */
  public static final XMLChildListDeclaration<CurrencyTypeOverrideNode> CURRENCY_TYPE_OVERRIDES = new XMLNodeMetadataBuilder()
      .childList("CurrencyTypeOverride", CurrencyTypeOverrideNode.class)
        .withDescription( "Overrides for this Locale the settings in Currencies" )
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getName()
  {
    return getAttributeValue(NAME);
  }

  public String getCode()
  {
    return getAttributeValue(CODE);
  }

  public CalendarType getDefaultCalendar()
  {
    // Converts the stored calendar name to a CalendarType by name lookup.
    return CalendarType.getTypeByName( getAttributeValue( DEFAULT_CALENDAR ) );
  }

  public String getTypecode()
  {
    return getAttributeValue(TYPECODE);
  }

  public SortCollationNode getSortCollation()
  {
    // Declared optional, so callers must allow for a locale that has no sort collation child.
    return getChildElement(SORTCOLLATION);
  }

  public LinguisticSearchCollationNode getLinguisticSearchCollation()
  {
    return getChildElement(LINGUISTICSEARCHCOLLATION);
  }

  public DateFormatNode getDateFormat()
  {
    return getChildElement(DATE_FORMAT);
  }

  public JapaneseImperialDateFormatNode getJapaneseImperialDateFormat()
  {
    return getChildElement(JAPANESE_IMPERIAL_DATE_FORMAT);
  }

  public TimeFormatNode getTimeFormat()
  {
    return getChildElement(TIME_FORMAT);
  }

  public NumberFormatNode getNumberFormat()
  {
    return getChildElement(NUMBER_FORMAT);
  }

  public CurrencyFormatNode getCurrencyFormat()
  {
    return getChildElement(CURRENCY_FORMAT);
  }

  public List<CurrencyTypeOverrideNode> getCurrencyTypeOverrides()
  {
    return getChildList(CURRENCY_TYPE_OVERRIDES);
  }
}
