/*
 * Reads the root Country element of a country definition. Every attribute except visibleFields is
 * optional, and each getter returns its attribute as stored text, or null when it is absent.
 * Nothing here checks that the display keys or the PCF mode name anything that exists.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * Root element of a country's country.xml: the display keys of its address labels, the PCF mode of
 * its address inputs and the comma-separated list of address fields it shows.
 */
public class CountryNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  /**
   * Country elements use their own namespace, apart from the localization namespace used by the
   * locale elements.
   */
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/country", "Country");

  public static final XMLAttributeDeclaration<String> CITY_DISPLAY_KEY = new XMLNodeMetadataBuilder()
      .attribute("cityDisplayKey", String.class)
      .build();
  public static final XMLAttributeDeclaration<String> STATE_DISPLAY_KEY = new XMLNodeMetadataBuilder()
      .attribute("stateDisplayKey", String.class)
      .build();
  public static final XMLAttributeDeclaration<String> POSTAL_CODE_DISPLAY_KEY = new XMLNodeMetadataBuilder()
      .attribute("postalCodeDisplayKey", String.class)
      .build();
  /**
   * XML attribute names are case-sensitive, so the attribute must be written as PCFMode, with
   * these capitals.
   */
  public static final XMLAttributeDeclaration<String> PCF_MODE = new XMLNodeMetadataBuilder()
      .attribute("PCFMode", String.class)
      .build();
  /**
   * The only required attribute of this element.
   */
  public static final XMLAttributeDeclaration<String> VISIBLE_FIELDS = new XMLNodeMetadataBuilder()
      .attribute("visibleFields", String.class)
        .required()
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getCityDisplayKey()
  {
    return getAttributeValue(CITY_DISPLAY_KEY);
  }

  public String getStateDisplayKey()
  {
    return getAttributeValue(STATE_DISPLAY_KEY);
  }

  public String getPostalCodeDisplayKey()
  {
    return getAttributeValue(POSTAL_CODE_DISPLAY_KEY);
  }

  public String getPCFMode()
  {
    return getAttributeValue(PCF_MODE);
  }

  public String getVisibleFields()
  {
    // The list is not split here: a value such as "a,b,c" comes back as that one string, and
    // splitting on commas is left to the caller.
    return getAttributeValue(VISIBLE_FIELDS);
  }
}
