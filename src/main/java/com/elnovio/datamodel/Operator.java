/*
 * Lists the two comparisons LT and LE as XML enumeration values, each constant carrying the same
 * text it is written as.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * The comparisons a date/time ordering can require between its two columns.
 */
@XmlType(name = "Operator")
@XmlEnum
public enum Operator {

    @XmlEnumValue("LT")
    LT("LT"),
    @XmlEnumValue("LE")
    LE("LE");
    private final String value;

    Operator(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the text exactly, case included, so "lt" or null throws IllegalArgumentException
     * with that text as its message.
     */
    public static Operator fromValue(String v) {
        for (Operator c: Operator.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
