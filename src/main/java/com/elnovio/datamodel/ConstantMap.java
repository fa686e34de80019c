package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}property" maxOccurs="unbounded" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="customAccessor" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="field" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="propertyPrefix" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "properties"
})
@XmlRootElement(name = "constant-map")
public class ConstantMap {

    // Each property child element becomes one Property entry, kept in document order. Because JAXB
    // sets this field directly, it may stay null when no property elements appear, until the
    // getter is first called.
    @XmlElement(name = "property")
    protected List<Property> properties;
    // CustomAccessor and propertyPrefix are optional plain strings with no default, so they read
    // as null when absent.
    @XmlAttribute(name = "customAccessor")
    protected String customAccessor;
    // Field is required only in the schema. Without schema validation, a missing field attribute
    // leaves this null.
    @XmlAttribute(name = "field", required = true)
    protected String field;
    @XmlAttribute(name = "propertyPrefix")
    protected String propertyPrefix;

    /**
     * Gets the value of the properties property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the properties property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getProperties().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Property }
     * 
     * 
     */
    public List<Property> getProperties() {
        // Creating the list here means callers never get null and can add to the result. The
        // result is the object's own list rather than a copy, and since there is no setter, this
        // is the only way to change its contents.
        if (properties == null) {
            properties = new ArrayList<Property>();
        }
        return this.properties;
    }

    /**
     * Gets the value of the customAccessor property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCustomAccessor() {
        return customAccessor;
    }

    /**
     * Sets the value of the customAccessor property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCustomAccessor(String value) {
        this.customAccessor = value;
    }

    /**
     * Gets the value of the field property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getField() {
        return field;
    }

    /**
     * Sets the value of the field property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setField(String value) {
        this.field = value;
    }

    /**
     * Gets the value of the propertyPrefix property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPropertyPrefix() {
        return propertyPrefix;
    }

    /**
     * Sets the value of the propertyPrefix property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPropertyPrefix(String value) {
        this.propertyPrefix = value;
    }

}
