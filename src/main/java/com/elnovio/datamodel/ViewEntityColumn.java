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
 *
 *
 *             The viewEntityColumn is a entity column in a view entity which is a reference to either a
 *             column or a foreign key
 *
 *
 *
 * <p>Java class for anonymous complex type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element ref="fulldescription"/&gt;
 *         &lt;element ref="tag"/&gt;
 *       &lt;/choice&gt;
 *       &lt;attribute name="deprecated" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="desc" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="exportable" type="{http://www.w3.org/2001/XMLSchema}boolean" /&gt;
 *       &lt;attribute name="getterScriptability" type="ScriptabilityType" /&gt;
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" /&gt;
 *       &lt;attribute name="path" use="required" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *       &lt;attribute name="setterScriptability" type="ScriptabilityType" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "fulldescriptionsAndTags")
@XmlRootElement(name = "viewEntityColumn")
@SuppressWarnings("all")
public class ViewEntityColumn implements EntityScriptableField {

    /**
     * The element name written for each item is picked by its class: a Fulldescription is written
     * as fulldescription and a Tag as tag. Both kinds share one list so their interleaved document
     * order survives a round trip.
     */
    @XmlElements({@XmlElement(name = "fulldescription", type = Fulldescription.class), @XmlElement(name = "tag", type = Tag.class)})
    protected List<Object> fulldescriptionsAndTags;
    /**
     * Stays null when the attribute is absent. With field access JAXB reads this field, not
     * isDeprecated, so a null is marshalled as no attribute rather than as false.
     */
    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @XmlAttribute(name = "desc")
    protected String desc;
    /**
     * Null means absent. isExportable reports that as true, the opposite default to deprecated.
     */
    @XmlAttribute(name = "exportable")
    protected Boolean exportable;
    /**
     * Null means absent. The getter reports ALL, but marshalling still omits the attribute because
     * the field is what gets written.
     */
    @XmlAttribute(name = "getterScriptability")
    protected ScriptabilityType getterScriptability;
    /**
     * The adapter trims the value and collapses inner whitespace runs to one space on unmarshal,
     * so " a  b " is read as "a b". The value is required only in the schema, so without
     * validation an absent name leaves this null.
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    /**
     * No whitespace adapter is used here, so the path is kept exactly as written, including
     * leading or trailing spaces.
     */
    @XmlAttribute(name = "path", required = true)
    protected String path;
    @XmlAttribute(name = "setterScriptability")
    protected ScriptabilityType setterScriptability;

    /**
     * Gets the value of the fulldescriptionsAndTags property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the fulldescriptionsAndTags property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getFulldescriptionsAndTags().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Fulldescription }
     * {@link Tag }
     *
     *
     */
    public List<Object> getFulldescriptionsAndTags() {
        // The list is created on first access, so callers never get null and can add to it
        // directly. The returned list is the live field, not a copy.
        if (fulldescriptionsAndTags == null) {
            fulldescriptionsAndTags = new ArrayList<Object>();
        }
        return this.fulldescriptionsAndTags;
    }

    /**
     * Gets the value of the deprecated property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public boolean isDeprecated() {
        // An absent attribute reads as false.
        if (deprecated == null) {
            return false;
        } else {
            return deprecated;
        }
    }

    /**
     * Sets the value of the deprecated property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setDeprecated(Boolean value) {
        this.deprecated = value;
    }

    /**
     * Gets the value of the desc property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDesc() {
        return desc;
    }

    /**
     * Sets the value of the desc property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * Gets the value of the exportable property.
     *
     * @return possible object is
     * {@link Boolean }
     */
    public boolean isExportable() {
        // An absent attribute reads as true, so only an explicit false turns export off.
        if (exportable == null) {
            return true;
        } else {
            return exportable;
        }
    }

    /**
     * Sets the value of the exportable property.
     *
     * @param value allowed object is
     *              {@link Boolean }
     */
    public void setExportable(Boolean value) {
        this.exportable = value;
    }

    /**
     * Gets the value of the getterScriptability property.
     *
     * @return possible object is
     * {@link ScriptabilityType }
     */
    public ScriptabilityType getGetterScriptability() {
        // An absent attribute reads as ALL. Setting null returns to that default.
        if (getterScriptability == null) {
            return ScriptabilityType.ALL;
        } else {
            return getterScriptability;
        }
    }

    /**
     * Sets the value of the getterScriptability property.
     *
     * @param value allowed object is
     *              {@link ScriptabilityType }
     */
    public void setGetterScriptability(ScriptabilityType value) {
        this.getterScriptability = value;
    }

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the path property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPath() {
        return path;
    }

    /**
     * Sets the value of the path property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPath(String value) {
        this.path = value;
    }

    /**
     * Gets the value of the setterScriptability property.
     *
     * @return possible object is
     * {@link ScriptabilityType }
     */
    public ScriptabilityType getSetterScriptability() {
        // An absent attribute reads as ALL, independent of the getter scriptability.
        if (setterScriptability == null) {
            return ScriptabilityType.ALL;
        } else {
            return setterScriptability;
        }
    }

    /**
     * Sets the value of the setterScriptability property.
     *
     * @param value allowed object is
     *              {@link ScriptabilityType }
     */
    public void setSetterScriptability(ScriptabilityType value) {
        this.setterScriptability = value;
    }
}
