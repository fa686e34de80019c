/*
 * Declares the categorylist element, whose only own attribute, typelist, is required and must be
 * an XML NMTOKEN, so the value cannot contain whitespace.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "categorylist")
public class CategoryListNode extends CategoryNodeBase {

  public static final XmlAttributeDeclaration<String> TYPELIST =
      XmlNodeMetadataBuilder.attribute("typelist", String.class).required().asSubType("nmtoken").build();
}
