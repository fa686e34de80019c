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
 * Binding of the &lt;onetoone-override&gt; element, as the metadata schema declares it (OneToOneOverrideNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "onetoone-override")
public class OnetooneOverride {

    // Child elements in document order, as elements or as the classes bound to their names.
    @XmlAnyElement(lax = true)
    protected List<Object> content;

    @XmlAttribute(name = "name", required = true)
    protected String name;

    @XmlAttribute(name = "desc")
    protected String desc;

    @XmlAttribute(name = "triggersValidation")
    protected Boolean triggersValidation;

    // Never null; add to the returned live list.
    public List<Object> getContent() {
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    public Boolean isTriggersValidation() {
        return triggersValidation;
    }

    public void setTriggersValidation(Boolean value) {
        this.triggersValidation = value;
    }
}
