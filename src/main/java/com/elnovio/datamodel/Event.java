/*
 * Binds the event element as two attributes, name and description, both marked required. JAXB
 * fills the fields directly and nothing here checks that either was present, so both getters can
 * return null.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;event&gt; element, as the metadata schema declares it (EventNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "event")
public class Event {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    /**
     * Held as an attribute here, unlike the text of the separate description element bound by
     * Description.
     */
    @XmlAttribute(name = "description", required = true)
    protected String description;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }
}
