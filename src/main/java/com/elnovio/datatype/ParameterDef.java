/*
 * Maps each attribute of a ParameterDef element onto a field through JAXB field access; only
 * required has a default.
 */
package com.elnovio.datatype;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;ParameterDef&gt; element of a data type definition: the name, description,
 * type and requiredness of one parameter.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ParameterDef")
public class ParameterDef {

    /**
     * Marked required, yet a missing name simply reads as null here.
     */
    @XmlAttribute(name = "name", required = true)
    protected String name;

    @XmlAttribute(name = "desc")
    protected String desc;

    /**
     * The type is plain text; nothing here checks that it names a real type, and it is null when
     * absent.
     */
    @XmlAttribute(name = "type")
    protected String type;

    @XmlAttribute(name = "required")
    protected Boolean required;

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

    public String getType() {
        return type;
    }

    public void setType(String value) {
        this.type = value;
    }

    public boolean isRequired() {
        // An absent required attribute reads as false, so a parameter is optional unless marked;
        // setRequired(null) restores that.
        if (required == null) {
            return false;
        }
        return required.booleanValue();
    }

    public void setRequired(Boolean value) {
        this.required = value;
    }
}
