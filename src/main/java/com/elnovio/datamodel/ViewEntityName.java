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
 *             The viewEntityName is a column which is defined to reference the Entity Name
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
@XmlRootElement(name = "viewEntityName")
public class ViewEntityName implements EntityScriptableField {

    /**
     * The element name for each item follows its class: Fulldescription maps to fulldescription
     * and Tag maps to tag. Sharing one list keeps the document order of the two kinds intact.
     */
    @XmlElements({@XmlElement(name = "fulldescription", type = Fulldescription.class), @XmlElement(name = "tag", type = Tag.class)})
    protected List<Object> fulldescriptionsAndTags;

    /**
     * Null when the attribute is absent. With field access this field is what JAXB writes, so null
     * produces no attribute rather than false.
     */
    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;

    @XmlAttribute(name = "desc")
    protected String desc;

    /**
     * Null when absent. The getter maps that to true, the reverse of the deprecated default.
     */
    @XmlAttribute(name = "exportable")
    protected Boolean exportable;

    /**
     * Null when absent. The getter maps that to ALL, while marshalling still leaves the attribute
     * out.
     */
    @XmlAttribute(name = "getterScriptability")
    protected ScriptabilityType getterScriptability;

    /**
     * On unmarshal the value is trimmed and inner whitespace runs become one space, e.g. " p  q "
     * is read as "p q". Required only in the schema, so without validation it may be null.
     */
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;

    /**
     * No whitespace adapter is used, so the path keeps any spaces it was written with.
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
        // The list is made on first access so callers never see null. It is the live field, so
        // adding to it changes the marshalled output.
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
        // A missing attribute reads as false.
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
        // A missing attribute reads as true, so only an explicit false stops export.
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
        // A missing attribute reads as ALL. Setting null brings this default back.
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
        // A missing attribute reads as ALL, independently of the getter scriptability.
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
