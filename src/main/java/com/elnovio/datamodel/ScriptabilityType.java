package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for ScriptabilityType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="ScriptabilityType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="all"/>
 *     &lt;enumeration value="doesNotExist"/>
 *     &lt;enumeration value="hidden"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ScriptabilityType")
@XmlEnum
public enum ScriptabilityType {

    /**
     * Constants use Java-style names. The XML spelling is the string passed to each constructor.
     */
    @XmlEnumValue("all")
    ALL("all"),
    @XmlEnumValue("doesNotExist")
    DOES_NOT_EXIST("doesNotExist"),
    @XmlEnumValue("hidden")
    HIDDEN("hidden");
    private final String value;

    ScriptabilityType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive against the XML text, so "All" or "ALL" throws. A null
     * argument matches nothing and also throws IllegalArgumentException.
     */
    public static ScriptabilityType fromValue(String v) {
        for (ScriptabilityType c: ScriptabilityType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
