/*
 * Binds one nonPersistentEntity element to fields through JAXB field access, so reading and
 * writing go straight to the fields, not the accessors. Each optional flag is kept as a nullable
 * Boolean so an absent attribute stays absent on output, while its is-getter turns absence into a
 * default: platform, exportable and abstract read false, and extendable and final read true. Child
 * elements are kept untyped, in document order, in one list.
 */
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
 * Binding of the &lt;nonPersistentEntity&gt; element, as the metadata schema declares it (NonPersistentEntityNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "nonPersistentEntity")
public class NonPersistentEntity {

    // Child elements in document order, as elements or as the classes bound to their names.
    @XmlAnyElement(lax = true)
    protected List<Object> content;

    @XmlAttribute(name = "platform")
    protected Boolean platform;

    @XmlAttribute(name = "desc")
    protected String desc;

    @XmlAttribute(name = "entity", required = true)
    protected String entity;

    @XmlAttribute(name = "extendable")
    protected Boolean extendable;

    @XmlAttribute(name = "exportable")
    protected Boolean exportable;

    /**
     * The underscore is there only because abstract is a Java keyword; the XML attribute name is
     * unchanged.
     */
    @XmlAttribute(name = "abstract")
    protected Boolean _abstract;

    @XmlAttribute(name = "displayName")
    protected String displayName;

    /**
     * Has no default: getPriority returns null when the attribute is absent, so callers must check
     * before unboxing.
     */
    @XmlAttribute(name = "priority")
    protected Integer priority;

    /**
     * Same for final, also a keyword.
     */
    @XmlAttribute(name = "final")
    protected Boolean _final;

    @XmlAttribute(name = "typelistTableName")
    protected String typelistTableName;

    // Never null; add to the returned live list.
    public List<Object> getContent() {
        // Created on the first call, so an element with no children can keep a null field; the
        // list returned is the field itself.
        if (content == null) {
            content = new ArrayList<Object>();
        }
        return this.content;
    }

    public boolean isPlatform() {
        // Absent reads as false; passing null to setPlatform restores that default rather than
        // storing false.
        if (platform == null) {
            return false;
        }
        return platform.booleanValue();
    }

    public void setPlatform(Boolean value) {
        this.platform = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String value) {
        this.entity = value;
    }

    public boolean isExtendable() {
        if (extendable == null) {
            // Absent reads as true here, unlike platform, so setExtendable(null) gives true.
            return true;
        }
        return extendable.booleanValue();
    }

    public void setExtendable(Boolean value) {
        this.extendable = value;
    }

    public boolean isExportable() {
        if (exportable == null) {
            return false;
        }
        return exportable.booleanValue();
    }

    public void setExportable(Boolean value) {
        this.exportable = value;
    }

    public boolean isAbstract() {
        if (_abstract == null) {
            return false;
        }
        return _abstract.booleanValue();
    }

    public void setAbstract(Boolean value) {
        this._abstract = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer value) {
        this.priority = value;
    }

    public boolean isFinal() {
        if (_final == null) {
            // Absent reads as true, as for extendable.
            return true;
        }
        return _final.booleanValue();
    }

    public void setFinal(Boolean value) {
        this._final = value;
    }

    public String getTypelistTableName() {
        return typelistTableName;
    }

    public void setTypelistTableName(String value) {
        this.typelistTableName = value;
    }
}
