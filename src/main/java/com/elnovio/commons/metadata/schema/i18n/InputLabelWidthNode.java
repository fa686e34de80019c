/*
 * Models the optional InputLabelWidth child of GWLanguageNode, holding a required integer width in
 * pixels for that language's input labels.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import javax.xml.namespace.QName;

public class InputLabelWidthNode
    extends PLXMLNode
{
  public static String getClassDescription() { return null; }

  public static final QName ELEMENT_NAME = new QName("http://elnovio.com/localization", "InputLabelWidth");

  public static final XMLAttributeDeclaration<Integer> WIDTH = new XMLNodeMetadataBuilder()
      .attribute("width", Integer.class)
        .required()
        .withDescription( "Width in pixels of input labels for this language." )
      .build();

  public QName getDefaultQName()
  {
    return ELEMENT_NAME;
  }

  /**
   * Reads through getTypedAttributeValue, so the width comes back as an Integer typed by the WIDTH
   * declaration rather than as text.
   */
  public Integer getWidth()
  {
    return getTypedAttributeValue(WIDTH);
  }
}
