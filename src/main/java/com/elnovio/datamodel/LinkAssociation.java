package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;link-association&gt; element, as the metadata schema declares it (LinkAssociationNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "link-association")
public class LinkAssociation {

    // Child elements in document order, as elements or as the classes bound to their names.
    @XmlAnyElement(lax = true)
    protected List<Object> content;

    @XmlAttribute(name = "hasGetter")
    protected Boolean hasGetter;

    @XmlAttribute(name = "hasSetter")
    protected Boolean hasSetter;

    @XmlAttribute(name = "valueField")
    protected String valueField;

    // Never null; add to the returned live list.
    public List<Object> getContent() {
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    public boolean isHasGetter() {
        if (hasGetter == null) {
            return true;
        }
        return hasGetter.booleanValue();
    }

    public void setHasGetter(Boolean value) {
        this.hasGetter = value;
    }

    public boolean isHasSetter() {
        if (hasSetter == null) {
            return false;
        }
        return hasSetter.booleanValue();
    }

    public void setHasSetter(Boolean value) {
        this.hasSetter = value;
    }

    public String getValueField() {
        if (valueField == null) {
            return "ID";
        }
        return valueField;
    }

    public void setValueField(String value) {
        this.valueField = value;
    }
}
