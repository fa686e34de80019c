/*
 * Binds a checkconstraint element, which carries only attributes: a description, a predicate, a
 * separate predicate for the staging table, and a flag saying whether the constraint applies
 * there. The string accessors return null when an attribute is absent.
 */
package com.elnovio.datamodel;

/**
 * No propOrder is given because the type has no child elements.
 */
@javax.xml.bind.annotation.XmlAccessorType(javax.xml.bind.annotation.XmlAccessType.FIELD)
@javax.xml.bind.annotation.XmlType(name = "")
@javax.xml.bind.annotation.XmlRootElement(name = "checkconstraint")
public class Checkconstraint {

    @javax.xml.bind.annotation.XmlAttribute(name = "applicabletostagingtable")
    protected Boolean applicabletostagingtable;
    @javax.xml.bind.annotation.XmlAttribute(name = "desc")
    protected String desc;
    @javax.xml.bind.annotation.XmlAttribute(name = "predicate")
    protected String predicate;
    @javax.xml.bind.annotation.XmlAttribute(name = "stagingtablepredicate")
    protected String stagingtablepredicate;

    /**
     * An absent applicabletostagingtable attribute reads as true. Setting null restores that
     * default and drops the attribute when marshalled.
     */
    public boolean isApplicabletostagingtable() {
        if (applicabletostagingtable == null) {
            return true;
        } else {
            return applicabletostagingtable;
        }
    }

    public void setApplicabletostagingtable(Boolean value) {
        this.applicabletostagingtable = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    public String getPredicate() {
        return predicate;
    }

    public void setPredicate(String value) {
        this.predicate = value;
    }

    public String getStagingtablepredicate() {
        return stagingtablepredicate;
    }

    public void setStagingtablepredicate(String value) {
        this.stagingtablepredicate = value;
    }

}
