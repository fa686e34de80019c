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
 *             The viewEntityLink is a FK to a real entity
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
@XmlRootElement(name = "viewEntityLink")
@SuppressWarnings("all")
public class ViewEntityLink implements EntityScriptableField {

    /**
     * Each item's class picks its element name: a Fulldescription is written as fulldescription
     * and a Tag as tag. One shared list keeps their interleaved order from the document.
     */
    @XmlElements({@XmlElement(name = "fulldescription", type = Fulldescription.class), @XmlElement(name = "tag", type = Tag.class)})
    protected List<Object> fulldescriptionsAndTags;

    /**
     * Null means the attribute was absent. JAXB reads this field directly, so a null is marshalled
     * as no attribute, not as false.
     */
    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;

    @XmlAttribute(name = "desc")
    protected String desc;

    /**
     * Null means absent. isExportable turns that into true, unlike deprecated, which defaults to
     * false.
     */
    @XmlAttribute(name = "exportable")
    protected Boolean exportable;

    /**
     * Null means absent. The getter substitutes ALL, but the field stays null and is not written
     * out.
     */
    @XmlAttribute(name = "getterScriptability")
    protected ScriptabilityType getterScriptability;

    /**
     * Collapsed on unmarshal: trimmed, with inner whitespace runs reduced to one space, so " x  y
     * " becomes "x y". It is required only by the schema, so without validation this can stay
     * null.
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;

    /**
     * The path has no adapter, so its whitespace is kept exactly as written.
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
        // The list is created on first call, so the getter never returns null. It returns the live
        // field, not a copy, so additions are marshalled.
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
        // An absent attribute counts as not deprecated.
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
        // An absent attribute counts as exportable, so only an explicit false disables export.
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
        // An absent attribute counts as ALL. Passing null to the setter restores this default.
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
        // An absent attribute counts as ALL, set separately from the getter scriptability.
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
