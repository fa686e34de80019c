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
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}fulldescription"/>
 *         &lt;element ref="{}tag"/>
 *       &lt;/choice>
 *       &lt;attribute name="deprecated" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="desc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="exportable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="expression" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="getterScriptability" type="{}ScriptabilityType" />
 *       &lt;attribute name="name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="paths" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="primaryPath" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="setterScriptability" type="{}ScriptabilityType" />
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
@XmlRootElement(name = "computedtypekey")
public class Computedtypekey implements EntityScriptableField {

    // With field access, JAXB reads and writes these fields directly and never calls the getters
    // below. So the defaults the getters apply are not seen when marshalling, and a null field is
    // simply left out of the output. Fulldescription and tag children share this one list in
    // document order. Each entry's class chooses the element name it is written under, and an
    // entry of any other class cannot be marshalled.
    @XmlElements({
        @XmlElement(name = "fulldescription", type = Fulldescription.class),
        @XmlElement(name = "tag", type = Tag.class)
    })
    protected List<Object> fulldescriptionsAndTags;
    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @XmlAttribute(name = "desc")
    protected String desc;
    @XmlAttribute(name = "exportable")
    protected Boolean exportable;
    // The required flag only marks the attribute in a derived schema. Unless the unmarshaller
    // validates against a schema, a document without expression leaves this field null, and the
    // same holds for name and paths. Unlike name, expression and paths keep their whitespace
    // exactly as read.
    @XmlAttribute(name = "expression", required = true)
    protected String expression;
    @XmlAttribute(name = "getterScriptability")
    protected ScriptabilityType getterScriptability;
    // CollapsedStringAdapter trims the value and turns each inner run of whitespace into one space
    // on unmarshal, so " ab  cd " is read as "ab cd".
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @XmlAttribute(name = "paths", required = true)
    protected String paths;
    @XmlAttribute(name = "primaryPath")
    protected String primaryPath;
    @XmlAttribute(name = "setterScriptability")
    protected ScriptabilityType setterScriptability;

    /**
     * Gets the value of the fulldescriptionsAndTags property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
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
        // The list is created on the first call, so calling this getter alone makes the field
        // non-null. An empty list and a null field marshal the same way, with no child elements.
        if (fulldescriptionsAndTags == null) {
            fulldescriptionsAndTags = new ArrayList<Object>();
        }
        return this.fulldescriptionsAndTags;
    }

    /**
     * Gets the value of the deprecated property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    @Override
    public boolean isDeprecated() {
        // An absent deprecated attribute reads as false. Passing null to the setter brings back
        // that default and drops the attribute when marshalling.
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
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDeprecated(Boolean value) {
        this.deprecated = value;
    }

    /**
     * Gets the value of the desc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    @Override
    public String getDesc() {
        // This method and the other @Override accessors implement EntityScriptableField, so their
        // names and return types must stay as they are.
        return desc;
    }

    /**
     * Sets the value of the desc property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDesc(String value) {
        this.desc = value;
    }

    /**
     * Gets the value of the exportable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isExportable() {
        // Unlike deprecated, an absent exportable attribute reads as true, so only an explicit
        // false turns it off.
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
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExportable(Boolean value) {
        this.exportable = value;
    }

    /**
     * Gets the value of the expression property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getExpression() {
        return expression;
    }

    /**
     * Sets the value of the expression property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setExpression(String value) {
        this.expression = value;
    }

    /**
     * Gets the value of the getterScriptability property.
     * 
     * @return
     *     possible object is
     *     {@link ScriptabilityType }
     *     
     */
    @Override
    public ScriptabilityType getGetterScriptability() {
        // An absent attribute reads as ScriptabilityType.ALL, and getSetterScriptability applies
        // the same default.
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
     *     allowed object is
     *     {@link ScriptabilityType }
     *     
     */
    public void setGetterScriptability(ScriptabilityType value) {
        this.getterScriptability = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    @Override
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the paths property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPaths() {
        return paths;
    }

    /**
     * Sets the value of the paths property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPaths(String value) {
        this.paths = value;
    }

    /**
     * Gets the value of the primaryPath property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPrimaryPath() {
        return primaryPath;
    }

    /**
     * Sets the value of the primaryPath property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPrimaryPath(String value) {
        this.primaryPath = value;
    }

    /**
     * Gets the value of the setterScriptability property.
     * 
     * @return
     *     possible object is
     *     {@link ScriptabilityType }
     *     
     */
    @Override
    public ScriptabilityType getSetterScriptability() {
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
     *     allowed object is
     *     {@link ScriptabilityType }
     *     
     */
    public void setSetterScriptability(ScriptabilityType value) {
        this.setterScriptability = value;
    }

}
