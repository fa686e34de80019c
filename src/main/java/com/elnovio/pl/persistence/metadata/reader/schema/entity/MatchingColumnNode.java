/*
 * Declares one matchingcolumn child of jointableconsistencycheck, pairing a required name token
 * with a required joincolumn token.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName( elementName = "matchingcolumn" )
public class MatchingColumnNode extends XmlElementSchema {
  public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class).required().asSubType("nmtoken").build();
  public static final XmlAttributeDeclaration<String> JOINCOLUMN = XmlNodeMetadataBuilder.attribute("joincolumn", String.class).required().asSubType("nmtoken").build();
}
