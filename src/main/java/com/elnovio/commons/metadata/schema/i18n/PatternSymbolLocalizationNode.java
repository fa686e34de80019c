/*
 * Models one PatternSymbolLocalization entry of the list held by FormatPatternLocalizationNode,
 * pairing a required java pattern symbol with its localized counterpart.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * One java pattern symbol and the localized symbol shown in its place.
 */
public class PatternSymbolLocalizationNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "PatternSymbolLocalization");

  public static final XMLAttributeDeclaration<String> JAVA_PATTERN = new XMLNodeMetadataBuilder()
      .attribute("javaPattern", String.class)
        .required()
      .build();
  /**
   * Not required, so an entry may name a java symbol without giving a localized one, and callers
   * of getLocalizedPattern have to allow for that.
   */
  public static final XMLAttributeDeclaration<String> LOCALIZED_PATTERN = new XMLNodeMetadataBuilder()
      .attribute("localizedPattern", String.class)
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public String getJavaPattern()
  {
    return getAttributeValue(JAVA_PATTERN);
  }

  public String getLocalizedPattern()
  {
    return getAttributeValue(LOCALIZED_PATTERN);
  }
}
