/*
 * Declares the category element with two NMTOKEN attributes: code is required, while typelist may
 * be left out, unlike on categorylist.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.typelist;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "category")
public class CategoryNode extends CategoryNodeBase {

  public static final XmlAttributeDeclaration<String> TYPELIST =
      XmlNodeMetadataBuilder.attribute("typelist", String.class).asSubType("nmtoken").build();
  /**
   * Both attributes use the nmtoken subtype, so neither value may contain whitespace.
   */
  public static final XmlAttributeDeclaration<String> CODE =
      XmlNodeMetadataBuilder.attribute("code", String.class).required().asSubType("nmtoken").build();
}
