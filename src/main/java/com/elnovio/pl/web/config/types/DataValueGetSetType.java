/*
 * Enumerates the kinds of data value inputs, each paired with a fixed lowercase string that
 * asAttributeValue returns.
 */
package com.elnovio.pl.web.config.types;

public enum DataValueGetSetType {

    TEXT("text"),
    MULTI_SELECT("multiselect"),
    SHUTTLE("shuttle"),
    SELECT("select"),
    CHECKBOX("checkbox"),
    CHECKBOX_GROUP("checkboxgroup"),
    RADIO("radio"),
    DATE("date"),
    FILE("file"),
    RADIO_AS_CHECKBOX("radioascheckbox"),
    PRIVACY("privacy");

    /**
     * Set once in the constructor. Each constant's string is distinct, so a string maps back to
     * exactly one kind.
     */
    private final String _attributeValue;

    DataValueGetSetType(String attributeValue) {
        _attributeValue = attributeValue;
    }

    public String asAttributeValue() {
        return _attributeValue;
    }
}
