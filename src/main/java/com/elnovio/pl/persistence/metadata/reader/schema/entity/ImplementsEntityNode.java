/*
 * Schema for the implementsEntity element, which carries a single required nmtoken name attribute
 * and declares no children.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName="implementsEntity")
public class ImplementsEntityNode extends XmlElementSchema {
    public static final XmlAttributeDeclaration<String> NAME = XmlNodeMetadataBuilder.attribute("name", String.class)
            .asSubType("nmtoken")
            .required()
            .build();
}
