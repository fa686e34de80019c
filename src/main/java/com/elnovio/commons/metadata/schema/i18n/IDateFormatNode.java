/*
 * Declares the short, medium and long date pattern attributes as interface constants shared by
 * implementing nodes such as DateFormatNode, along with the getters those nodes implement over
 * them.
 */
package com.elnovio.commons.metadata.schema.i18n;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A locale's date patterns in short, medium and long form.
 */
public interface IDateFormatNode
{
  XMLAttributeDeclaration<String> SHORT = new XMLNodeMetadataBuilder()
      .attribute("short", String.class)
      .build();
  XMLAttributeDeclaration<String> MEDIUM = new XMLNodeMetadataBuilder()
      .attribute("medium", String.class)
      .build();
  XMLAttributeDeclaration<String> LONG = new XMLNodeMetadataBuilder()
      .attribute("long", String.class)
      .build();

  String getShort();

  String getMedium();

  String getLong();
}
