/*
 * Reads a validation element naming a typekey column and a required Typecodes child, which lists
 * the codes that column may hold when data is loaded from staging tables.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ValidateTypekeyInSetNode extends PLXMLNode {

    /**
     * A required nmtoken naming the checked column; getColumnName returns it.
     */
    public static final XMLAttributeDeclaration<String> COLUMNNAME = XMLNodeMetadataBuilder.attribute("columnname", String.class)
            .required()
            .asSubType("nmtoken")
            .build();

    /**
     * A required child element; getTypecodes returns the set of allowed codes.
     */
    public static final XMLChildElementDeclaration<TypecodesNode> TYPECODES = XMLNodeMetadataBuilder.childElement(
        "Typecodes", TypecodesNode.class)
            .required()
            .build();

    @SuppressWarnings({"UnusedDeclaration"})
    public static String getClassDescription() {
        return "======================================================================= " +
                " validatetypekeyinset " +
                "Validation that values in a typekey column must have 1 of the specified " +
                "legal values when loading from the staging tables.";
    }

    @Override
    public String getDefaultElementName() {
        return "validatetypekeyinset";
    }

    public TypecodesNode getTypecodes() {
        return getChildElement(TYPECODES);
    }

    public String getColumnName() {
        return getAttributeValue(COLUMNNAME);
    }
}
