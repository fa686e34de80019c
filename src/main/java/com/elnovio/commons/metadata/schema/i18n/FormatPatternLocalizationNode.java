package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * Maps java date format pattern symbols to the symbols shown to users of a language, and says
 * whether date input hints show an example date instead of the pattern.
 */
public class FormatPatternLocalizationNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "FormatPatternLocalization");

  public static final XMLAttributeDeclaration<Boolean> EXAMPLE_DATE_USED = new XMLNodeMetadataBuilder()
      .attribute("exampleDateUsed", Boolean.class)
        .withDefault( "false" )
      .build();

  public static final XMLChildListDeclaration<PatternSymbolLocalizationNode> PATTERN_SYMBOL_LOCALIZATIONS = new XMLNodeMetadataBuilder()
      .childList("PatternSymbolLocalization", PatternSymbolLocalizationNode.class)
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  public boolean getExampleDateUsed()
  {
    return Boolean.TRUE.equals(getTypedAttributeValue(EXAMPLE_DATE_USED));
  }

  public List<PatternSymbolLocalizationNode> getPatternSymbolLocalizationNode()
  {
    return getChildList(PATTERN_SYMBOL_LOCALIZATIONS);
  }
}
