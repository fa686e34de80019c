package com.elnovio.commons.metadata.schema.typelists2;

import com.elnovio.commons.metadata.internal.loader.typelists.ICategory;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

/**
 * A category of a typecode, or of a typefilter: a typecode of the named typelist, or of the
 * typecode's own typelist when none is named.
 */
public class CategoryNode extends PLXMLNode implements ICategory {
  public static final XMLAttributeDeclaration<String> TYPELIST = XMLNodeMetadataBuilder.attribute("typelist", String.class)
      .build();
  public static final XMLAttributeDeclaration<String> CODE = XMLNodeMetadataBuilder.attribute("code", String.class)
      .required()
      .build();

  public static String getClassDescription() {
    return null;
  }

  @Override
  public String getDefaultElementName() {
    return "category";
  }

  public String getTypelist() {
    return getAttributeValue(TYPELIST);
  }

  public String getCode() {
    return getAttributeValue(CODE);
  }
}
