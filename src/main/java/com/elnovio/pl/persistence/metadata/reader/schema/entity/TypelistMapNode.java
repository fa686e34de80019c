/*
 * Describes the "typelist-map" element, adding one required string attribute, field, to what
 * ArrayAssociationMapNodeBase declares.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

@XmlElementName(elementName = "typelist-map")
public class TypelistMapNode extends ArrayAssociationMapNodeBase {
    /**
     * Declared without asSubType, so no nmtoken restriction applies to the value.
     */
    public static final XmlAttributeDeclaration<String> FIELD
        = attribute("field", String.class).required().build();
}
