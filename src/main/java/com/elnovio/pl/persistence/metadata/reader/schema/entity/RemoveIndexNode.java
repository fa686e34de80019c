/*
 * Declares the remove-index element, whose only attribute is the required nmtoken name of an
 * index. Here withDescription is chained before required, the reverse of the order in the other
 * declarations.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName( elementName = "remove-index" )
public class RemoveIndexNode extends XmlElementSchema {
  public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class).withDescription("The name of the index to remove.").required().asSubType("nmtoken").build();
}
