/*
 * Binds the fulldescription element so that its whole text content becomes the value field. The
 * element has no attributes or child elements in this binding, and JAXB reads and writes the field
 * directly.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Binding of the &lt;fulldescription&gt; element, as the metadata schema declares it (FullDescriptionNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "fulldescription")
public class Fulldescription {

    @XmlValue
    protected String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
