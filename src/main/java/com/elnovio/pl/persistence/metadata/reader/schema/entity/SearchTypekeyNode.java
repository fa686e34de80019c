/*
 * Declares the "searchTypekey" element, the typekey counterpart of SearchColumnNode: it adds one
 * required sourceTypekey attribute to the inherited sourceForeignKey, sourceSubtype and
 * columnName.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder;

@XmlElementName(elementName = "searchTypekey")
public class SearchTypekeyNode extends SearchFieldNodeBase {
    public static final XmlAttributeDeclaration<String> SOURCE_TYPEKEY = XmlNodeMetadataBuilder.attribute("sourceTypekey", String.class)
            .required()
            .withDescription("Name of the typekey on the source entity, whose value this typekey will copy")
            .build();
}
