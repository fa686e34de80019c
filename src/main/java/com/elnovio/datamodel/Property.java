/*
 * Holds the name, value and nullOk attributes of one property element, read and written by JAXB
 * straight through the fields.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;property&gt; element, as the metadata schema declares it (PropertyNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "property")
public class Property {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    /**
     * Both name and value are marked required, but nothing in this class checks them; a missing
     * one simply reads as null.
     */
    @XmlAttribute(name = "value", required = true)
    protected String value;

    /**
     * Kept as raw text, not a Boolean, so any string the attribute holds passes through unchecked;
     * it is null when absent.
     */
    @XmlAttribute(name = "nullOk")
    protected String nullOk;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getNullOk() {
        return nullOk;
    }

    public void setNullOk(String value) {
        this.nullOk = value;
    }
}
