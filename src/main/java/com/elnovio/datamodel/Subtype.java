/*
 * Binds a subtype XML element through JAXB, which fills the fields straight from the element's
 * attributes and from its mixed child elements on unmarshalling and writes them back on
 * marshalling. Child elements share one list that keeps document order. Optional boolean and
 * numeric attributes are stored as wrapper objects, so an absent attribute stays null, and the
 * accessors apply a default only when read.
 */
package com.elnovio.datamodel;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Field access makes JAXB read and write the fields directly, so the getters' defaults and lazy
 * list creation play no part in unmarshalling or marshalling; propOrder names the only
 * element-holding field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"arraiesAndCheckconstraintsAndColumns"})
@XmlRootElement(name = "subtype")
public class Subtype {

    // Each child element becomes the class paired with its name and is appended in document order,
    // so columns, keys and checks may be interleaved freely; on marshalling the element name
    // follows each entry's runtime class, so entries belong to these classes.
    @XmlElements({
        @XmlElement(name = "array", type = Array.class),
        @XmlElement(name = "checkconstraint", type = Checkconstraint.class),
        @XmlElement(name = "column", type = Column.class),
        @XmlElement(name = "customconsistencycheck", type = Customconsistencycheck.class),
        @XmlElement(name = "datetimeordering", type = Datetimeordering.class),
        @XmlElement(name = "dbcheckbuilder", type = Dbcheckbuilder.class),
        @XmlElement(name = "edgeForeignKey", type = EdgeForeignKey.class),
        @XmlElement(name = "events", type = Events.class),
        @XmlElement(name = "foreignkey", type = Foreignkey.class),
        @XmlElement(name = "fulldescription", type = Fulldescription.class),
        @XmlElement(name = "implementsEntity", type = ImplementsEntity.class),
        @XmlElement(name = "implementsInterface", type = ImplementsInterface.class),
        @XmlElement(name = "index", type = Index.class),
        @XmlElement(name = "jointableconsistencycheck", type = Jointableconsistencycheck.class),
        @XmlElement(name = "monetaryamount", type = Monetaryamount.class),
        @XmlElement(name = "onetoone", type = Onetoone.class),
        @XmlElement(name = "searchColumn", type = SearchColumn.class),
        @XmlElement(name = "searchTypekey", type = SearchTypekey.class),
        @XmlElement(name = "tableAugmenter", type = TableAugmenter.class),
        @XmlElement(name = "typekey", type = Typekey.class),
        @XmlElement(name = "validatetypekeyinset", type = Validatetypekeyinset.class),
        @XmlElement(name = "validatetypekeynotinset", type = Validatetypekeynotinset.class)
    })
    protected List<Object> arraiesAndCheckconstraintsAndColumns;
    // A wrapper keeps a missing abstract attribute as null, and null fields are left out when
    // marshalling rather than written as false.
    @XmlAttribute(name = "abstract")
    protected Boolean _abstract;
    @XmlAttribute(name = "desc")
    protected String desc;
    @XmlAttribute(name = "displayName")
    protected String displayName;
    // The adapter trims and collapses whitespace on unmarshalling, so entity="  Foo  " is stored
    // as Foo; required is recorded in the binding only, and setEntity still accepts null.
    @XmlAttribute(name = "entity", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String entity;
    @XmlAttribute(name = "final")
    protected Boolean _final;
    @XmlAttribute(name = "platform")
    protected Boolean platform;
    // Left null when the attribute is absent; getPriority then reports -1.
    @XmlAttribute(name = "priority")
    protected BigInteger priority;
    // Has no default in its reader, unlike the other booleans here.
    @XmlAttribute(name = "readOnly")
    protected Boolean readOnly;
    @XmlAttribute(name = "setterScriptability")
    protected ScriptabilityType setterScriptability;
    // Collapsed the same way as entity and supertype.
    @XmlAttribute(name = "subpackage")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String subpackage;
    @XmlAttribute(name = "supertype", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String supertype;

    // Creates the list on first call and returns the live list, which is the only way to add or
    // remove children since there is no setter.
    public List<Object> getArraiesAndCheckconstraintsAndColumns() {
        if (arraiesAndCheckconstraintsAndColumns == null) {
            arraiesAndCheckconstraintsAndColumns = new ArrayList<Object>();
        }
        return this.arraiesAndCheckconstraintsAndColumns;
    }

    // Unboxes the stored value, with null (attribute absent) reading as false.
    public boolean isAbstract() {
        if (_abstract == null) {
            return false;
        } else {
            return _abstract;
        }
    }

    // Passing null clears the value, so isAbstract returns false again and the attribute is
    // dropped on marshalling.
    public void setAbstract(Boolean value) {
        this._abstract = value;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String value) {
        this.desc = value;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String value) {
        this.displayName = value;
    }

    public String getEntity() {
        return entity;
    }

    public void setEntity(String value) {
        this.entity = value;
    }

    public boolean isFinal() {
        if (_final == null) {
            return false;
        } else {
            return _final;
        }
    }

    public void setFinal(Boolean value) {
        this._final = value;
    }

    public boolean isPlatform() {
        if (platform == null) {
            return false;
        } else {
            return platform;
        }
    }

    public void setPlatform(Boolean value) {
        this.platform = value;
    }

    // Builds a new BigInteger of -1 on each call when unset, so compare results with equals or
    // compareTo rather than ==; priority="5" gives 5.
    public BigInteger getPriority() {
        if (priority == null) {
            return new BigInteger("-1");
        } else {
            return priority;
        }
    }

    public void setPriority(BigInteger value) {
        this.priority = value;
    }

    // Returns the raw Boolean, so callers get null when readOnly is absent and must check before
    // unboxing.
    public Boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(Boolean value) {
        this.readOnly = value;
    }

    public ScriptabilityType getSetterScriptability() {
        return setterScriptability;
    }

    public void setSetterScriptability(ScriptabilityType value) {
        this.setterScriptability = value;
    }

    public String getSubpackage() {
        return subpackage;
    }

    public void setSubpackage(String value) {
        this.subpackage = value;
    }

    public String getSupertype() {
        return supertype;
    }

    public void setSupertype(String value) {
        this.supertype = value;
    }

}
