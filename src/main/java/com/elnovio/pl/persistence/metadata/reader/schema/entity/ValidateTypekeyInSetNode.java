/*
 * Describes the "validatetypekeyinset" element: a required nmtoken column name plus a typecodes
 * child that holds a list of typecode elements. ValidateTypekeyNotInSetNode makes the same builder
 * calls.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;
import com.elnovio.simplexmlschema.decl.XmlElementSchema;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

@XmlElementName(elementName = "validatetypekeyinset")
public class ValidateTypekeyInSetNode extends XmlElementSchema {
    public static final XmlAttributeDeclaration<String> COLUMNNAME
        = attribute("columnname", String.class).required().asSubType("nmtoken").build();

    /**
     * Passes true as a second argument, unlike one-argument childElement calls such as
     * TypekeyNode.KEYFILTERS.
     */
    public static final XmlChildElementDeclaration<TypecodesNode> TYPECODES
        = childElement(TypecodesNode.class, true);
}
