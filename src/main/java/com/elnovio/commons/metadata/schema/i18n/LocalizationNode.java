/*
 * Maps the Localization root element and gives access to its two child lists, one of GWLocale
 * nodes and one of GWLanguage nodes; either list may be empty.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Root element of the localization file. It holds zero or more GWLocale and GWLanguage children.
 */
public class LocalizationNode
        extends PLXMLNode
{
  public static String getClassDescription() {
    return null;
  }

  /**
   * This is the same URI used in ELEMENT_NAME and in the GWLocale, SortCollation and
   * LinguisticSearchCollation element names, so all of these elements share one namespace.
   */
  public static final String LOCALIZATION_NAMESPACE = "http://elnovio.com/localization";
  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "Localization");

  public static final XMLChildListDeclaration<GWLocaleNode> G_W_LOCALES = new XMLNodeMetadataBuilder()
      .childList("GWLocale", GWLocaleNode.class)
      .build();
  public static final XMLChildListDeclaration<GWLanguageNode> G_W_LANGUAGES = new XMLNodeMetadataBuilder()
      .childList("GWLanguage", GWLanguageNode.class)
      .build();

  public QName getDefaultQName() {
    return ELEMENT_NAME;
  }

  public List<GWLocaleNode> getGWLocales()
  {
    return getChildList(G_W_LOCALES);
  }

  public List<GWLanguageNode> getGWLanguages()
  {
    return getChildList(G_W_LANGUAGES);
  }
}
