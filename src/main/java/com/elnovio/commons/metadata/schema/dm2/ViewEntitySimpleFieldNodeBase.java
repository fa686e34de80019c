package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A view entity field read from the field at one bean path.
 */
public abstract class ViewEntitySimpleFieldNodeBase extends ViewEntityFieldNodeBase {
  public static final XMLAttributeDeclaration<String> PATH = XMLNodeMetadataBuilder.attribute("path", String.class)
      .required()
      .withDescription("Bean path for the column.  The path cannot traverse arrays.")
      .build();

  @Override
  public String getPrimaryPath() {
    return getAttributeValue(PATH);
  }
}
