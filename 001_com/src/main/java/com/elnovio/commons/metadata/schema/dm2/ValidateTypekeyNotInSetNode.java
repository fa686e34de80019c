/*
 * Reads the inverse validation element: a required column name plus a required Typecodes child,
 * whose codes that column must not hold when data is loaded from staging tables.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.PLXMLNode;
import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildElementDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

public class ValidateTypekeyNotInSetNode extends PLXMLNode {

	/**
	 * A required nmtoken giving the checked column, returned by getColumnName.
	 */
	public static final XMLAttributeDeclaration<String> COLUMNNAME = XMLNodeMetadataBuilder.attribute(
		"columnname", String.class)
		.required()
        .asSubType("nmtoken")
        .build();

    /**
     * Holds the forbidden codes, returned by getTypecodes.
     */
    public static final XMLChildElementDeclaration<TypecodesNode> TYPECODES = XMLNodeMetadataBuilder.childElement(
        "Typecodes", TypecodesNode.class)
        .required()
        .build();

    @SuppressWarnings({"UnusedDeclaration"})
    public static String getClassDescription() {
        return "validatetypekeynotinset " +
                "Validation that values in a typekey column must not have any of the " +
                "specified illegal values when loading from the staging tables.";
    }

    @Override
    public String getDefaultElementName() {
        return "validatetypekeynotinset";
    }

    public TypecodesNode getTypecodes() {
        return getChildElement(TYPECODES);
    }

    public String getColumnName() {
        return getAttributeValue(COLUMNNAME);
    }
}
