/*
 * Models an exclude child of a typefilter: its required code attribute names one typecode, which
 * TypefilterNode returns through getExcludes to be taken out of the filter.
 */
package com.elnovio.commons.metadata.schema.typelists2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A typecode a typefilter takes out by its code.
 */
public class ExcludeNode extends InternallyDefinedNodeBase {
  public static final XMLAttributeDeclaration<String> CODE = XMLNodeMetadataBuilder.attribute("code", String.class)
      .required()
      .build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "exclude";
  }

  public String getCode() {
    return getAttributeValue(CODE);
  }
}
