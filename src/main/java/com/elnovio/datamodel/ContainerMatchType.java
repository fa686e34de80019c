package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ContainerMatchType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="ContainerMatchType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="all"/>
 *     &lt;enumeration value="none"/>
 *     &lt;enumeration value="nonretired"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "ContainerMatchType")
@XmlEnum
public enum ContainerMatchType {

    @XmlEnumValue("all")
    ALL("all"),
    @XmlEnumValue("none")
    NONE("none"),
    @XmlEnumValue("nonretired")
    NONRETIRED("nonretired");
    private final String value;

    ContainerMatchType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive against the XML value, not the constant name, so
     * "nonretired" works and "NONRETIRED" throws. Unknown or null input throws
     * IllegalArgumentException carrying that input.
     */
    public static ContainerMatchType fromValue(String v) {
        for (ContainerMatchType c: ContainerMatchType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
