/*
 * Models the optional InMemoryCollatorVariant child of GWLanguageNode, whose single required
 * variant attribute gives the ICU collation keyword value used for in-memory sorting.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class InMemoryCollatorVariantNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "InMemoryCollatorVariant");

  public static final XMLAttributeDeclaration<String> VARIANT = new XMLNodeMetadataBuilder()
      .attribute("variant", String.class)
        .required()
        .withDescription( "ICU collation keyword value used for in-memory sorting, e.g. \"phonebook\"." )
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  /**
   * Returns the variant as written, e.g. phonebook; it is not checked against any list of keywords
   * here.
   */
  public String getVariant()
  {
    return getAttributeValue(VARIANT);
  }
}
