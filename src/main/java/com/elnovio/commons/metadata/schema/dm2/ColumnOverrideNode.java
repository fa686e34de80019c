/*
 * Declares the attributes and child elements a column-override element may carry and reads them
 * back. None of them is marked required. String settings come back as stored text. The three flag
 * settings are read as text and turned into a Boolean by toBoolean, so a flag that is left out
 * stays null instead of becoming false.
 */
package com.elnovio.commons.metadata.schema.dm2;

import gw.xml.parser2.XMLAttributeDeclaration;
import gw.xml.parser2.XMLChildListDeclaration;
import gw.xml.parser2.XMLNodeMetadataBuilder;

import java.util.List;

/**
 * An extension's override of a column of the base entity. Each getter returns null when the
 * override leaves that setting as the base column has it.
 */
public class ColumnOverrideNode extends FieldOverrideNodeBase {

    /**
     * Like every declaration in this class it has no required(), which is what lets each getter
     * report an unchanged setting as null.
     */
    public static final XMLAttributeDeclaration<String> TYPE = XMLNodeMetadataBuilder.attribute("type", String.class)
            .build();

    public static final gw.xml.parser2.XMLChildElementDeclaration<LocalizedNode> LOCALIZATION =
            XMLNodeMetadataBuilder.childElement("localization", LocalizedNode.class).build();

    public static final XMLAttributeDeclaration<String> DEFAULT = XMLNodeMetadataBuilder.attribute("default", String.class)
            .build();

    /**
     * Declared with Boolean.class, but the getters read it as text and convert it with toBoolean.
     */
    public static final XMLAttributeDeclaration<Boolean> NULLOK = XMLNodeMetadataBuilder.attribute("nullok", Boolean.class)
            .build();

    public static final XMLAttributeDeclaration<Boolean> CREATEHISTOGRAM = XMLNodeMetadataBuilder.attribute("createhistogram", Boolean.class)
            .build();

    public static final XMLAttributeDeclaration<Boolean> SUPPORTS_LINGUISTIC_SEARCH = XMLNodeMetadataBuilder.attribute("supportsLinguisticSearch", Boolean.class)
            .build();

    public static final XMLChildListDeclaration<ColumnParamNode> PARAMS =
            XMLNodeMetadataBuilder.childList("columnParam", ColumnParamNode.class).build();

    @Override
    public String getDefaultElementName() {
        return "column-override";
    }

    /**
     * The data type the column gets instead of the base column's.
     */
    public String getType() {
        return getAttributeValue(TYPE);
    }

    public String getDefault() {
        return getAttributeValue(DEFAULT);
    }

    public Boolean getNullok() {
        // Null when nullok is absent. Otherwise Boolean.valueOf gives true only for "true", in any
        // case, so other text such as "yes" reads as false.
        return toBoolean(getAttributeValue(NULLOK));
    }

    public Boolean getCreatehistogram() {
        return toBoolean(getAttributeValue(CREATEHISTOGRAM));
    }

    public Boolean getSupportsLinguisticSearch() {
        return toBoolean(getAttributeValue(SUPPORTS_LINGUISTIC_SEARCH));
    }

    /**
     * Additional parameters for the column's data type.
     */
    public List<ColumnParamNode> getParams() {
        // The columnParam children of this override, each one a name and value pair for the
        // column's data type.
        return getChildList(PARAMS);
    }

    private static Boolean toBoolean(String str) {
        // Keeps null apart from false: null gives null, "TRUE" gives true and "no" gives false.
        return str == null ? null : Boolean.valueOf(str);
    }
}
