/*
 * Binds a typelist-map element's three string attributes for JAXB, read and written straight
 * through the fields. No getter supplies a default, so an absent attribute reads as null; that
 * includes field, whose required flag is recorded in the binding but not checked by setField.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "typelist-map")
public class TypelistMap {

    @XmlAttribute(name = "customAccessor")
    protected String customAccessor;
    @XmlAttribute(name = "field", required = true)
    protected String field;
    @XmlAttribute(name = "propertyPrefix")
    protected String propertyPrefix;

    public String getCustomAccessor() {
        return customAccessor;
    }

    public void setCustomAccessor(String value) {
        this.customAccessor = value;
    }

    public String getField() {
        return field;
    }

    public void setField(String value) {
        this.field = value;
    }

    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    public void setPropertyPrefix(String value) {
        this.propertyPrefix = value;
    }

}
