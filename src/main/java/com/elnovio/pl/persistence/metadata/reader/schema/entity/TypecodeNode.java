/*
 * Describes the "typecode" element, which declares a single string attribute; TypecodesNode
 * gathers these elements into its child list.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

@XmlElementName(elementName = "typecode")
public class TypecodeNode extends XmlElementSchema {
    /**
     * Required nmtoken string; the attribute has the same name as its element.
     */
    public static final XmlAttributeDeclaration<String> TYPECODE
        = attribute("typecode", String.class).required().asSubType("nmtoken").build();
}
