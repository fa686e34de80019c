/*
 * Describes the "tag" element as a pair of string attributes, both exposed as public static
 * declarations that readers look values up through.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

@XmlElementName(elementName = "tag")
public class TagNode extends XmlElementSchema {
    /**
     * Required and restricted to the nmtoken subtype, whereas VALUE below is optional and declares
     * no default.
     */
    public static final XmlAttributeDeclaration<String> NAME
        = attribute("name", String.class).required().asSubType("nmtoken").build();
    public static final XmlAttributeDeclaration<String> VALUE
        = attribute("value", String.class).build();
}
