package com.elnovio.datamodel;

import com.elnovio.pl.metadata.codegen.metadata.EntityField;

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
 *       &lt;attribute name="columnName" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="sourceForeignKey" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sourceSubtype" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="sourceColumn" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="deprecated" type="{http://www.w3.org/2001/XMLSchema}boolean" default="false" />
 *       &lt;attribute name="desc" type="{http://www.w3.org/2001/XMLSchema}string" />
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
@XmlRootElement(name = "searchColumn")
public class SearchColumn implements EntityField {

    // This is a mixed list of Fulldescription and Tag entries kept in document order. Readers must
    // check each entry's type.
    @XmlElements({
            @XmlElement(name = "fulldescription", type = Fulldescription.class),
            @XmlElement(name = "tag", type = Tag.class)
    })
    protected List<Object> fulldescriptionsAndTags;
    // name and columnName are whitespace-collapsed on unmarshal, e.g. " taxId " becomes "taxId".
    // The source attributes below are plain strings and keep spaces exactly as written.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Optional, so the field is null when the attribute is absent. Nothing here derives a value
    // from name.
    @XmlAttribute(name = "columnName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String columnName;
    // Required by the schema, but null if absent when the document is not validated. It is not
    // whitespace-collapsed.
    @XmlAttribute(name = "sourceForeignKey", required = true)
    protected String sourceForeignKey;
    // Optional, and null when the attribute is not given.
    @XmlAttribute(name = "sourceSubtype")
    protected String sourceSubtype;
    @XmlAttribute(name = "sourceColumn", required = true)
    protected String sourceColumn;
    // Boolean, so an absent attribute stays null. It reads as false through isDeprecated and is
    // left out when marshalled.
    @XmlAttribute(name = "deprecated")
    protected Boolean deprecated;
    @XmlAttribute(name = "desc")
    protected String desc;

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
        this.name = value;
    }

    /**
     * Gets the value of the columnName property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getColumnName() {
        // Returns null when columnName was not given. No fallback to name is applied.
        return columnName;
    }

    /**
     * Sets the value of the columnName property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setColumnName(String value) {
        this.columnName = value;
    }

    /**
     * Gets the value of the sourceForeignKey property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSourceForeignKey() {
        return sourceForeignKey;
    }

    /**
     * Sets the value of the sourceForeignKey property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setSourceForeignKey(String value) {
        this.sourceForeignKey = value;
    }

    /**
     * Gets the value of the sourceSubtype property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSourceSubtype() {
        return sourceSubtype;
    }

    /**
     * Sets the value of the sourceSubtype property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setSourceSubtype(String value) {
        this.sourceSubtype = value;
    }

    /**
     * Gets the value of the sourceColumn property.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSourceColumn() {
        return sourceColumn;
    }

    /**
     * Sets the value of the sourceColumn property.
     * 
     * @param value
     *          allowed object is {@link String }
     * 
     */
    public void setSourceColumn(String value) {
        this.sourceColumn = value;
    }

    /**
     * Gets the value of the deprecated property.
     * 
     * @return possible object is {@link Boolean }
     * 
     */
    @Override
    public boolean isDeprecated() {
        // Null and explicit FALSE both read as false. Only an explicit TRUE makes this true.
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

}
