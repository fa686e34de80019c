/*
 * Binds the five attributes of the localization element: nullok and tableName are marked required,
 * and the other three are optional flags. JAXB fills the fields directly, so the defaults below
 * apply only to callers of the getters. An absent flag stays null in its field and is left out
 * when the element is marshalled.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Binding of the &lt;localization&gt; element, as the metadata schema declares it (LocalizationNode).
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "localization")
public class Localization {

    @XmlAttribute(name = "nullok", required = true)
    protected Boolean nullok;

    @XmlAttribute(name = "tableName", required = true)
    protected String tableName;

    @XmlAttribute(name = "unique")
    protected Boolean unique;

    @XmlAttribute(name = "extractable")
    protected Boolean extractable;

    @XmlAttribute(name = "overlapTable")
    protected Boolean overlapTable;

    /**
     * Returns the boxed value with no default, so callers get null when the attribute is absent
     * despite the required flag.
     */
    public Boolean isNullok() {
        return nullok;
    }

    public void setNullok(Boolean value) {
        this.nullok = value;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String value) {
        this.tableName = value;
    }

    /**
     * An absent attribute reads as false, and isExtractable and isOverlapTable below apply the
     * same default.
     */
    public boolean isUnique() {
        if (unique == null) {
            return false;
        }
        return unique.booleanValue();
    }

    public void setUnique(Boolean value) {
        this.unique = value;
    }

    public boolean isExtractable() {
        if (extractable == null) {
            return false;
        }
        return extractable.booleanValue();
    }

    public void setExtractable(Boolean value) {
        this.extractable = value;
    }

    public boolean isOverlapTable() {
        if (overlapTable == null) {
            return false;
        }
        return overlapTable.booleanValue();
    }

    public void setOverlapTable(Boolean value) {
        this.overlapTable = value;
    }
}
