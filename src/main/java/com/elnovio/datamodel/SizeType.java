package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for SizeType.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="SizeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="huge"/>
 *     &lt;enumeration value="large"/>
 *     &lt;enumeration value="medium"/>
 *     &lt;enumeration value="small"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SizeType")
@XmlEnum
public enum SizeType {

    /**
     * Declaration order runs from HUGE to SMALL, so ordinal() and compareTo rank HUGE lowest.
     * Reordering the constants changes both.
     */
    @XmlEnumValue("huge")
    HUGE("huge"),
    @XmlEnumValue("large")
    LARGE("large"),
    @XmlEnumValue("medium")
    MEDIUM("medium"),
    @XmlEnumValue("small")
    SMALL("small");
    private final String value;

    SizeType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matching is exact and case-sensitive, so "Large" or null throws IllegalArgumentException.
     */
    public static SizeType fromValue(String v) {
        for (SizeType c: SizeType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
