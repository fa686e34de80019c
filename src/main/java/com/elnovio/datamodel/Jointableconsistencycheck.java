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
 * Binding of the &lt;jointableconsistencycheck&gt; element, as the metadata schema declares it (JoinTableConsistencyCheckNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "jointableconsistencycheck")
public class Jointableconsistencycheck {

    // Child elements in document order, as elements or as the classes bound to their names.
    @XmlAnyElement(lax = true)
    protected List<Object> content;

    @XmlAttribute(name = "jointable", required = true)
    protected String jointable;

    @XmlAttribute(name = "runafterpopulatingsourcetables")
    protected Boolean runafterpopulatingsourcetables;

    // Never null; add to the returned live list.
    public List<Object> getContent() {
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    public String getJointable() {
        return jointable;
    }

    public void setJointable(String value) {
        this.jointable = value;
    }

    public boolean isRunafterpopulatingsourcetables() {
        if (runafterpopulatingsourcetables == null) {
            return true;
        }
        return runafterpopulatingsourcetables.booleanValue();
    }

    public void setRunafterpopulatingsourcetables(Boolean value) {
        this.runafterpopulatingsourcetables = value;
    }
}
