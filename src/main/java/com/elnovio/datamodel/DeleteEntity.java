/*
 * Binds the deleteEntity element, which carries a single name attribute. JAXB fills the field
 * directly under field access, and the accessors serve code that builds or reads the element.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;deleteEntity&gt; element, as the metadata schema declares it (DeleteEntityNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "deleteEntity")
public class DeleteEntity {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }
}
