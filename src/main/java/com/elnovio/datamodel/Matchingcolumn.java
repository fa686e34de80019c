/*
 * Binds the matchingcolumn element, which pairs a name with a joincolumn name. Both attributes are
 * marked required, yet JAXB sets the fields directly and nothing here checks them, so either
 * getter may return null.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;matchingcolumn&gt; element, as the metadata schema declares it (MatchingColumnNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "matchingcolumn")
public class Matchingcolumn {

    @XmlAttribute(name = "name", required = true)
    protected String name;

    @XmlAttribute(name = "joincolumn", required = true)
    protected String joincolumn;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getJoincolumn() {
        return joincolumn;
    }

    public void setJoincolumn(String value) {
        this.joincolumn = value;
    }
}
