/*
 * Describes the "typekey-override" element, which redeclares four of TypekeyNode's attribute names
 * plus a keyfilters override child on top of FieldOverrideNodeBase. None of its attributes is
 * required or has a default, unlike nullok and createhistogram in TypekeyNode.
 */
package com.elnovio.pl.persistence.metadata.reader.schema.entity;

import com.elnovio.simplexmlschema.decl.XmlAttributeDeclaration;
import com.elnovio.simplexmlschema.decl.XmlChildElementDeclaration;
import com.elnovio.simplexmlschema.decl.XmlElementName;

import static com.elnovio.simplexmlschema.decl.XmlNodeMetadataBuilder.attribute;

@XmlElementName(elementName = "typekey-override")
public class TypekeyOverrideNode extends FieldOverrideNodeBase {
    public static final XmlAttributeDeclaration<Boolean> CREATE_HISTOGRAM_ATTRIBUTE
        = attribute("createhistogram", Boolean.class).build();
    /**
     * Adds an nmtoken restriction that TypekeyNode.DEFAULT_ATTRIBUTE does not have.
     */
    public static final XmlAttributeDeclaration<String> DEFAULT_ATTRIBUTE
        = attribute("default", String.class).asSubType("nmtoken").build();
    public static final XmlAttributeDeclaration<Boolean> NULLOK_ATTRIBUTE
        = attribute("nullok", Boolean.class).build();
    public static final XmlAttributeDeclaration<String> TYPEFILTER_ATTRIBUTE
        = attribute("typefilter", String.class)
            .withDescription("if specified, will override the \"typefilter\" attribute defined on the typekey, if any").build();
    /**
     * Private, so unlike the other declarations it cannot be referenced as
     * TypekeyOverrideNode.KEYFILTERS_OVERRIDE from other classes.
     */
    private static final XmlChildElementDeclaration<KeyfiltersOverrideNode> KEYFILTERS_OVERRIDE
        = childElement(KeyfiltersOverrideNode.class);
}
