/*
 * Describes the "validatetypekeynotinset" element, declared member for member like
 * ValidateTypekeyInSetNode: a required nmtoken columnname attribute and a typecodes child, so only
 * the element name separates them here.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

@XmlElementName(elementName = "validatetypekeynotinset")
public class ValidateTypekeyNotInSetNode extends XmlElementSchema {

    public static final XmlAttributeDeclaration<String> COLUMNNAME
        = attribute("columnname", String.class).required().asSubType("nmtoken").build();

    /**
     * Same two-argument childElement call as in ValidateTypekeyInSetNode, with true as the flag.
     */
    public static final XmlChildElementDeclaration<TypecodesNode> TYPECODES
        = childElement(TypecodesNode.class, true);
}
