/*
 * Holds the two optional string attributes of a subtype-map element for JAXB; both fields are
 * bound directly, and each getter returns null when its attribute is absent, since neither
 * supplies a default.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "subtype-map")
public class SubtypeMap {

    @XmlAttribute(name = "customAccessor")
    protected String customAccessor;
    @XmlAttribute(name = "propertyPrefix")
    protected String propertyPrefix;

    public String getCustomAccessor() {
        return customAccessor;
    }

    public void setCustomAccessor(String value) {
        this.customAccessor = value;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setPropertyPrefix(String value) {
        this.propertyPrefix = value;
    }

}
