/*
 * Models one GWLanguage element: three required string attributes identify the language, and five
 * optional child elements carry its collation, collator variant, format pattern localization and
 * label width settings. Each static declaration is built once by XMLNodeMetadataBuilder and is the
 * key its getter passes to getAttributeValue or getChildElement, so a getter and its declaration
 * have to name the same attribute or child.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

/**
 * One language entry of the localization configuration. Name, code and typecode are required
 * attributes; the collation, collator variant, format pattern localization and label width
 * children are optional.
 */
public class GWLanguageNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "GWLanguage");

  public static final XMLAttributeDeclaration<String> NAME = new XMLNodeMetadataBuilder()
      .attribute("name", String.class)
        .required()
      .build();
  public static final XMLAttributeDeclaration<String> CODE = new XMLNodeMetadataBuilder()
      .attribute("code", String.class)
        .required()
      .build();
  public static final XMLAttributeDeclaration<String> TYPECODE = new XMLNodeMetadataBuilder()
      .attribute("typecode", String.class)
        .required()
      .build();

  /**
   * The strings given to childElement are the element names matched in the configuration, and the
   * class given with each is the node type built for that child, so renaming an element in the
   * configuration means changing the string here.
   */
  public static final XMLChildElementDeclaration<SortCollationNode> SORTCOLLATION = new XMLNodeMetadataBuilder()
      .childElement("SortCollation", SortCollationNode.class)
      .build();
  public static final XMLChildElementDeclaration<LinguisticSearchCollationNode> LINGUISTICSEARCHCOLLATION = new XMLNodeMetadataBuilder()
      .childElement("LinguisticSearchCollation", LinguisticSearchCollationNode.class)
      .build();
  public static final XMLChildElementDeclaration<InMemoryCollatorVariantNode> INMEMORYCOLLATORVARIANT = new XMLNodeMetadataBuilder()
      .childElement("InMemoryCollatorVariant", InMemoryCollatorVariantNode.class)
      .build();
  /**
   * FormatPatternLocalizationNode carries the list of pattern symbol mappings and the
   * exampleDateUsed flag, which defaults to false when not given.
   */
  public static final XMLChildElementDeclaration<FormatPatternLocalizationNode> FORMAT_PATTERN_LOCALIZATION = new XMLNodeMetadataBuilder()
      .childElement("FormatPatternLocalization", FormatPatternLocalizationNode.class)
      .build();
  /**
   * InputLabelWidthNode declares its width as required, so the child may be left out, but when it
   * is present it has to give a width.
   */
  public static final XMLChildElementDeclaration<InputLabelWidthNode> INPUT_LABEL_WIDTH = new XMLNodeMetadataBuilder()
      .childElement("InputLabelWidth", InputLabelWidthNode.class)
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

  public String getTypecode()
  {
    return getAttributeValue(TYPECODE);
  }

  /**
   * The children below are optional, so callers should allow for them being absent.
   */
  public SortCollationNode getSortCollation()
  {
    return getChildElement(SORTCOLLATION);
  }

  public LinguisticSearchCollationNode getLinguisticSearchCollation()
  {
    return getChildElement(LINGUISTICSEARCHCOLLATION);
  }

  public InMemoryCollatorVariantNode getInMemoryCollatorVariant()
  {
    return getChildElement(INMEMORYCOLLATORVARIANT);
  }

  /**
   * Unlike its sibling getters, this one's name ends in Node; it returns the child declared by
   * FORMAT_PATTERN_LOCALIZATION.
   */
  public FormatPatternLocalizationNode getFormatPatternLocalizationNode()
  {
    return getChildElement(FORMAT_PATTERN_LOCALIZATION);
  }

  public InputLabelWidthNode getInputLabelWidth()
  {
    return getChildElement(INPUT_LABEL_WIDTH);
  }
}
