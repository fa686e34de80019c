package com.elnovio.datamodel;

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
 *         &lt;element ref="{}column"/>
 *         &lt;element ref="{}datetimeordering"/>
 *         &lt;element ref="{}dbcheckbuilder"/>
 *         &lt;element ref="{}foreignkey"/>
 *         &lt;element ref="{}fulldescription"/>
 *         &lt;element ref="{}implementsEntity"/>
 *         &lt;element ref="{}implementsInterface"/>
 *         &lt;element ref="{}index"/>
 *         &lt;element ref="{}monetaryamount"/>
 *         &lt;element ref="{}param"/>
 *         &lt;element ref="{}typekey"/>
 *       &lt;/choice>
 *       &lt;attribute name="base" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="effdatedOnly" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="extendable" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="name" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="platform" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="requires" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="subpackage">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "columnsAndDatetimeorderingsAndDbcheckbuilders"
})
@XmlRootElement(name = "delegate")
public class Delegate {

    // Eleven child element kinds share one list in document order, so columns, indexes, typekeys
    // and the rest stay interleaved as written. Each entry's class chooses the element name used
    // when marshalling, and an entry of a class not listed here cannot be marshalled. Callers that
    // want one kind must filter the list by instanceof.
    @XmlElements({
        @XmlElement(name = "column", type = Column.class),
        @XmlElement(name = "datetimeordering", type = Datetimeordering.class),
        @XmlElement(name = "dbcheckbuilder", type = Dbcheckbuilder.class),
        @XmlElement(name = "foreignkey", type = Foreignkey.class),
        @XmlElement(name = "fulldescription", type = Fulldescription.class),
        @XmlElement(name = "implementsEntity", type = ImplementsEntity.class),
        @XmlElement(name = "implementsInterface", type = ImplementsInterface.class),
        @XmlElement(name = "index", type = Index.class),
        @XmlElement(name = "monetaryamount", type = Monetaryamount.class),
        @XmlElement(name = "param", type = Param.class),
        @XmlElement(name = "typekey", type = Typekey.class)
    })
    protected List<Object> columnsAndDatetimeorderingsAndDbcheckbuilders;
    // The four Boolean attributes (base, effdatedOnly, extendable and platform) read as false
    // through their getters when absent. Their fields stay null, so marshalling leaves such
    // attributes out rather than writing false.
    @XmlAttribute(name = "base")
    protected Boolean base;
    @XmlAttribute(name = "effdatedOnly")
    protected Boolean effdatedOnly;
    @XmlAttribute(name = "extendable")
    protected Boolean extendable;
    // Name and subpackage are whitespace-collapsed on unmarshal, so "  x " becomes "x". Name is
    // required only in the schema, so without validation it can still be null.
    @XmlAttribute(name = "name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @XmlAttribute(name = "platform")
    protected Boolean platform;
    // Requires is a plain string with no collapsing and no default, so it is null when absent.
    @XmlAttribute(name = "requires")
    protected String requires;
    @XmlAttribute(name = "subpackage")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String subpackage;

    /**
     * Gets the value of the columnsAndDatetimeorderingsAndDbcheckbuilders property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the columnsAndDatetimeorderingsAndDbcheckbuilders property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getColumnsAndDatetimeorderingsAndDbcheckbuilders().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Column }
     * {@link Datetimeordering }
     * {@link Dbcheckbuilder }
     * {@link Foreignkey }
     * {@link Fulldescription }
     * {@link ImplementsEntity }
     * {@link ImplementsInterface }
     * {@link Index }
     * {@link Monetaryamount }
     * {@link Param }
     * {@link Typekey }
     * 
     * 
     */
    public List<Object> getColumnsAndDatetimeorderingsAndDbcheckbuilders() {
        // The list is created lazily so this getter never returns null. The result is the object's
        // own list, so adding to it changes what is marshalled. An empty list writes no child
        // elements, the same as a null field.
        if (columnsAndDatetimeorderingsAndDbcheckbuilders == null) {
            columnsAndDatetimeorderingsAndDbcheckbuilders = new ArrayList<Object>();
        }
        return this.columnsAndDatetimeorderingsAndDbcheckbuilders;
    }

    /**
     * Gets the value of the base property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isBase() {
        // Passing null to any of the Boolean setters restores the false default and drops the
        // attribute from the output. Passing false instead writes the attribute explicitly.
        if (base == null) {
            return false;
        } else {
            return base;
        }
    }

    /**
     * Sets the value of the base property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setBase(Boolean value) {
        this.base = value;
    }

    /**
     * Gets the value of the effdatedOnly property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isEffdatedOnly() {
        if (effdatedOnly == null) {
            return false;
        } else {
            return effdatedOnly;
        }
    }

    /**
     * Sets the value of the effdatedOnly property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setEffdatedOnly(Boolean value) {
        this.effdatedOnly = value;
    }

    /**
     * Gets the value of the extendable property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isExtendable() {
        if (extendable == null) {
            return false;
        } else {
            return extendable;
        }
    }

    /**
     * Sets the value of the extendable property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setExtendable(Boolean value) {
        this.extendable = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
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
     * Gets the value of the platform property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isPlatform() {
        if (platform == null) {
            return false;
        } else {
            return platform;
        }
    }

    /**
     * Sets the value of the platform property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setPlatform(Boolean value) {
        this.platform = value;
    }

    /**
     * Gets the value of the requires property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRequires() {
        return requires;
    }

    /**
     * Sets the value of the requires property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRequires(String value) {
        this.requires = value;
    }

    /**
     * Gets the value of the subpackage property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSubpackage() {
        return subpackage;
    }

    /**
     * Sets the value of the subpackage property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSubpackage(String value) {
        this.subpackage = value;
    }

}
