package com.elnovio.datamodel;

import com.elnovio.pl.metadata.codegen.metadata.EntityScriptableField;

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
 * <p>
 * Java class for anonymous complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="fulldescription"/>
 *         &lt;element ref="tag"/>
 *       &lt;/choice>
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="fkentity" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="linkField" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="nullok" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="cascadeDelete" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="deprecated" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="desc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="exportable" type="{http://www.w3.org/2001/XMLSchema}boolean" default="true" />
 *       &lt;attribute name="getterScriptability" type="ScriptabilityType" default="all" />
 *       &lt;attribute name="ignoreforevents" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="owner" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="setterScriptability" type="ScriptabilityType" default="all" />
 *       &lt;attribute name="triggersValidation" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "fulldescriptionsAndTags"
})
@XmlRootElement(name = "onetoone")
public class Onetoone implements EntityScriptableField {

    // fulldescription and tag elements share this one list in document order, and each entry's
    // class follows its element name. Readers must check each entry's class. Allowing another
    // element here needs a new @XmlElement entry.
    @XmlElements({
            @XmlElement(name = "fulldescription", type = Fulldescription.class),
            @XmlElement(name = "tag", type = Tag.class)
    })
    protected List<Object> fulldescriptionsAndTags;
    // The adapter collapses whitespace when reading XML, so an attribute written as "  contact "
    // is stored as "contact". If the attribute is absent, the field stays null unless schema
    // validation rejects the document.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // fkentity is collapsed like name and is null on a new object until set.
    @XmlAttribute(name = "fkentity", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String fkentity;
    @XmlAttribute(name = "linkField")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String linkField;
    // A primitive cannot tell an absent attribute from false, since both read as false. The
    // attribute is always written when marshalled.
    @XmlAttribute(name = "nullok", required = true)
    protected boolean nullok;
    // The optional booleans use Boolean so an absent attribute stays null. The is-getters then
    // supply the schema default, and marshalling omits the attribute instead of writing the
    // default.
    @XmlAttribute(name = "cascadeDelete")
    protected Boolean cascadeDelete;
    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @XmlAttribute(name = "desc")
    protected String desc;
    // exportable is the one optional boolean here whose default is true, not false.
    @XmlAttribute(name = "exportable")
    protected Boolean exportable;
    // Null means the attribute was absent, and the getter maps it to ALL, the schema default.
    @XmlAttribute(name = "getterScriptability")
    protected ScriptabilityType getterScriptability;
    @XmlAttribute(name = "ignoreforevents")
    protected Boolean ignoreforevents;
    @XmlAttribute(name = "owner")
    protected Boolean owner;
    @XmlAttribute(name = "setterScriptability")
    protected ScriptabilityType setterScriptability;
    @XmlAttribute(name = "triggersValidation")
    protected Boolean triggersValidation;

    /**
     * Gets the value of the fulldescriptionsAndTags property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the fulldescriptionsAndTags property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getFulldescriptionsAndTags().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Fulldescription } {@link Tag }
     * 
     * 
     */
    public List<Object> getFulldescriptionsAndTags() {
        // The list is created on first access, so this getter never returns null. An empty list
        // marshals to no child elements.
        if (fulldescriptionsAndTags == null) {
            fulldescriptionsAndTags = new ArrayList<Object>();
        }
        return this.fulldescriptionsAndTags;
    }

    /**
     * name attribute
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        // No checking or whitespace collapsing happens here, so a value set in code is kept
        // exactly as given. null is accepted.
        this.name = value;
    }

    /**
     * Gets the value of the fkentity property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getFkentity() {
        return fkentity;
    }

    /**
     * Sets the value of the fkentity property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setFkentity(String value) {
        this.fkentity = value;
    }

    /**
     * Gets the value of the linkField property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getLinkField() {
        return linkField;
    }

    /**
     * Sets the value of the linkField property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setLinkField(String value) {
        this.linkField = value;
    }

    /**
     * Gets the value of the nullok property.
     * 
     */
    public boolean isNullok() {
        return nullok;
    }

    /**
     * Sets the value of the nullok property.
     * 
     */
    public void setNullok(boolean value) {
        this.nullok = value;
    }

    /**
     * Gets the value of the cascadeDelete property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isCascadeDelete() {
        // Null and explicit FALSE both read as false. Only the stored value differs, and it
        // decides whether the attribute appears when marshalled.
        if (cascadeDelete == null) {
            return false;
        } else {
            return cascadeDelete;
        }
    }

    /**
     * Sets the value of the cascadeDelete property.
     * 
     * @param value
     *          allowed object is {@link Boolean }
     * 
     */
    public void setCascadeDelete(Boolean value) {
        this.cascadeDelete = value;
    }

    /**
     * Gets the value of the deprecated property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    @Override
    public boolean isDeprecated() {
        if (deprecated == null) {
            return false;
        } else {
            return deprecated;
        }
    }

    /**
     * Sets the value of the deprecated property.
     * 
     * @param value
     *          allowed object is {@link Boolean }
     * 
     */
    public void setDeprecated(Boolean value) {
        this.deprecated = value;
    }

    /**
     * Gets the value of the desc property.
     * 
     * @return possible object is {@link String }
     * 
     */
    @Override
    public String getDesc() {
        return desc;
    }

    /**
     * Sets the value of the desc property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * Gets the value of the exportable property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isExportable() {
        // Returns true when the attribute was never set, matching the schema default. Only an
        // explicit FALSE makes this false.
        if (exportable == null) {
            return true;
        } else {
            return exportable;
        }
    }

    /**
     * Sets the value of the exportable property.
     * 
     * @param value
     *          allowed object is {@link Boolean }
     * 
     */
    public void setExportable(Boolean value) {
        this.exportable = value;
    }

    /**
     * Gets the value of the getterScriptability property.
     * 
     * @return possible object is {@link ScriptabilityType }
     * 
     */
    @Override
    public ScriptabilityType getGetterScriptability() {
        // An absent or null value reads as ALL, so callers never see null here. Setting null
        // restores the default.
        if (getterScriptability == null) {
            return ScriptabilityType.ALL;
        } else {
            return getterScriptability;
        }
    }

    /**
     * Sets the value of the getterScriptability property.
     * 
     * @param value
     *          allowed object is {@link ScriptabilityType }
     * 
     */
    public void setGetterScriptability(ScriptabilityType value) {
        this.getterScriptability = value;
    }

    /**
     * Gets the value of the ignoreforevents property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isIgnoreforevents() {
        if (ignoreforevents == null) {
            return false;
        } else {
            return ignoreforevents;
        }
    }

    /**
     * Sets the value of the ignoreforevents property.
     * 
     * @param value
     *          allowed object is {@link Boolean }
     * 
     */
    public void setIgnoreforevents(Boolean value) {
        this.ignoreforevents = value;
    }

    /**
     * Gets the value of the owner property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isOwner() {
        if (owner == null) {
            return false;
        } else {
            return owner;
        }
    }

    /**
     * Sets the value of the owner property.
     * 
     * @param value
     *          allowed object is {@link Boolean }
     * 
     */
    public void setOwner(Boolean value) {
        this.owner = value;
    }

    /**
     * Gets the value of the setterScriptability property.
     * 
     * @return possible object is {@link ScriptabilityType }
     * 
     */
    @Override
    public ScriptabilityType getSetterScriptability() {
        // The same null-to-ALL default as the getter side.
        if (setterScriptability == null) {
            return ScriptabilityType.ALL;
        } else {
            return setterScriptability;
        }
    }

    /**
     * Sets the value of the setterScriptability property.
     * 
     * @param value
     *          allowed object is {@link ScriptabilityType }
     * 
     */
    public void setSetterScriptability(ScriptabilityType value) {
        this.setterScriptability = value;
    }

    /**
     * Gets the value of the triggersValidation property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    public boolean isTriggersValidation() {
        if (triggersValidation == null) {
            return false;
        } else {
            return triggersValidation;
        }
    }

    /**
     * Sets the value of the triggersValidation property.
     * 
     * @param value
     *          allowed object is {@link Boolean }
     * 
     */
    public void setTriggersValidation(Boolean value) {
        this.triggersValidation = value;
    }

}
