/*
 * Declares the "searchColumn" element, adding one required sourceColumn attribute to those
 * inherited from SearchFieldNodeBase; together with the required sourceForeignKey it names both
 * the foreign key and the column to copy.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "searchColumn")
public class SearchColumnNode extends SearchFieldNodeBase {
    public static final XmlAttributeDeclaration<String> SOURCE_COLUMN = XmlNodeMetadataBuilder.attribute("sourceColumn", String.class)
            .required()
            .withDescription("Name of the column on the source entity, whose value this column will copy")
            .build();
}
