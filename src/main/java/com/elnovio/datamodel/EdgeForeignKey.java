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
 *       &lt;attribute name="createhistogram" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="deletefk" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="deprecated" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="desc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="edgeTableEntityName">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="edgeTableName" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="exportable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="exportasid" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="extractable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="fkentity" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="getterScriptability" type="{}ScriptabilityType" />
 *       &lt;attribute name="ignoreforevents" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="importableagainstexistingobject" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="loadable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="nullok" use="required" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="overwrittenInStagingTable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="setterScriptability" type="{}ScriptabilityType" />
 *       &lt;attribute name="soapnullok" type="{http://www.w3.org/2001/XMLSchema}boolean" />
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
@XmlRootElement(name = "edgeForeignKey")
public class EdgeForeignKey implements EntityScriptableField {

    // Fulldescription and tag children share this list in document order. Each entry's class
    // chooses the element name when marshalling, and an entry of any other class cannot be
    // marshalled.
    @XmlElements({
        @XmlElement(name = "fulldescription", type = Fulldescription.class),
        @XmlElement(name = "tag", type = Tag.class)
    })
    protected List<Object> fulldescriptionsAndTags;
    // With field access, JAXB reads and writes the fields directly, so the defaults supplied by
    // the is-getters never reach the output and a null Boolean is omitted when marshalling. Among
    // the optional flags, exportable and importableagainstexistingobject read as true when absent,
    // and all the rest read as false.
    @XmlAttribute(name = "createhistogram")
    protected Boolean createhistogram;
    @XmlAttribute(name = "deletefk")
    protected Boolean deletefk;
    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @XmlAttribute(name = "desc")
    protected String desc;
    // The NMTOKEN attributes edgeTableEntityName, edgeTableName, fkentity and name are
    // whitespace-collapsed on unmarshal, so " Foo  Bar " is read as "Foo Bar". EdgeTableEntityName
    // is optional with no default, so it is null when absent.
    @XmlAttribute(name = "edgeTableEntityName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String edgeTableEntityName;
    // The required flag applies only in the schema. Without validation, a missing edgeTableName,
    // fkentity or name leaves that field null.
    @XmlAttribute(name = "edgeTableName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String edgeTableName;
    @XmlAttribute(name = "exportable")
    protected Boolean exportable;
    @XmlAttribute(name = "exportasid")
    protected Boolean exportasid;
    @XmlAttribute(name = "extractable")
    protected Boolean extractable;
    @XmlAttribute(name = "fkentity", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String fkentity;
    @XmlAttribute(name = "getterScriptability")
    protected ScriptabilityType getterScriptability;
    @XmlAttribute(name = "ignoreforevents")
    protected Boolean ignoreforevents;
    @XmlAttribute(name = "importableagainstexistingobject")
    protected Boolean importableagainstexistingobject;
    @XmlAttribute(name = "loadable")
    protected Boolean loadable;
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Unlike every other flag here, nullok is a primitive. A missing nullok attribute leaves it
    // false, with no way to tell that apart from an explicit false, and marshalling always writes
    // it.
    @XmlAttribute(name = "nullok", required = true)
    protected boolean nullok;
    @XmlAttribute(name = "overwrittenInStagingTable")
    protected Boolean overwrittenInStagingTable;
    @XmlAttribute(name = "setterScriptability")
    protected ScriptabilityType setterScriptability;
    // Soapnullok is kept as a Boolean with no default, so it has three states: true, false and
    // absent (null).
    @XmlAttribute(name = "soapnullok")
    protected Boolean soapnullok;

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
        // The list is created on the first call, so the result is never null. It is the object's
        // live list, and there is no setter.
        if (fulldescriptionsAndTags == null) {
            fulldescriptionsAndTags = new ArrayList<Object>();
        }
        return this.fulldescriptionsAndTags;
    }

    /**
     * Gets the value of the createhistogram property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isCreatehistogram() {
        // An absent createhistogram attribute reads as false. Passing null to the setter restores
        // that default and removes the attribute from the output.
        if (createhistogram == null) {
            return false;
        } else {
            return createhistogram;
        }
    }

    /**
     * Sets the value of the createhistogram property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setCreatehistogram(Boolean value) {
        this.createhistogram = value;
    }

    /**
     * Gets the value of the deletefk property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isDeletefk() {
        if (deletefk == null) {
            return false;
        } else {
            return deletefk;
        }
    }

    /**
     * Sets the value of the deletefk property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setDeletefk(Boolean value) {
        this.deletefk = value;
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
        // An absent deprecated attribute reads as false, and setting null restores that default.
        // IsDeprecated, getDesc, getName and the two scriptability getters implement
        // EntityScriptableField, so their signatures must stay as they are.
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
     * Gets the value of the edgeTableEntityName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEdgeTableEntityName() {
        return edgeTableEntityName;
    }

    /**
     * Sets the value of the edgeTableEntityName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEdgeTableEntityName(String value) {
        this.edgeTableEntityName = value;
    }

    /**
     * Gets the value of the edgeTableName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getEdgeTableName() {
        return edgeTableName;
    }

    /**
     * Sets the value of the edgeTableName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setEdgeTableName(String value) {
        this.edgeTableName = value;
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
        // Unlike most flags here, an absent exportable attribute reads as true, so only an
        // explicit false turns it off.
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
     * Gets the value of the exportasid property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isExportasid() {
        if (exportasid == null) {
            return false;
        } else {
            return exportasid;
        }
    }

    /**
     * Sets the value of the exportasid property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExportasid(Boolean value) {
        this.exportasid = value;
    }

    /**
     * Gets the value of the extractable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isExtractable() {
        if (extractable == null) {
            return false;
        } else {
            return extractable;
        }
    }

    /**
     * Sets the value of the extractable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExtractable(Boolean value) {
        this.extractable = value;
    }

    /**
     * Gets the value of the fkentity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFkentity() {
        return fkentity;
    }

    /**
     * Sets the value of the fkentity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFkentity(String value) {
        this.fkentity = value;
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
        // An absent attribute reads as ScriptabilityType.ALL, and getSetterScriptability uses the
        // same default.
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
     * Gets the value of the ignoreforevents property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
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
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIgnoreforevents(Boolean value) {
        this.ignoreforevents = value;
    }

    /**
     * Gets the value of the importableagainstexistingobject property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isImportableagainstexistingobject() {
        // This flag defaults to true when absent, like exportable. Loadable, extractable and
        // exportasid, by contrast, default to false.
        if (importableagainstexistingobject == null) {
            return true;
        } else {
            return importableagainstexistingobject;
        }
    }

    /**
     * Sets the value of the importableagainstexistingobject property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setImportableagainstexistingobject(Boolean value) {
        this.importableagainstexistingobject = value;
    }

    /**
     * Gets the value of the loadable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isLoadable() {
        if (loadable == null) {
            return false;
        } else {
            return loadable;
        }
    }

    /**
     * Sets the value of the loadable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setLoadable(Boolean value) {
        this.loadable = value;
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
     * Gets the value of the nullok property.
     * 
     */
    public boolean isNullok() {
        // The primitive is returned directly. There is no absent case to default, because the
        // field cannot be null.
        return nullok;
    }

    /**
     * Sets the value of the nullok property.
     * 
     */
    public void setNullok(boolean value) {
        // Null cannot be passed here, so setting false writes nullok="false" rather than omitting
        // the attribute.
        this.nullok = value;
    }

    /**
     * Gets the value of the overwrittenInStagingTable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isOverwrittenInStagingTable() {
        if (overwrittenInStagingTable == null) {
            return false;
        } else {
            return overwrittenInStagingTable;
        }
    }

    /**
     * Sets the value of the overwrittenInStagingTable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setOverwrittenInStagingTable(Boolean value) {
        this.overwrittenInStagingTable = value;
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

    /**
     * Gets the value of the soapnullok property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isSoapnullok() {
        // The Boolean is returned as stored, so callers get null when the attribute is absent and
        // must check before unboxing.
        return soapnullok;
    }

    /**
     * Sets the value of the soapnullok property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setSoapnullok(Boolean value) {
        // Passing null removes soapnullok from the output. Any default must be applied by the
        // caller, since the getter supplies none.
        this.soapnullok = value;
    }

}
