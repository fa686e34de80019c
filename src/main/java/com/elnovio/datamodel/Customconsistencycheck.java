package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 *       &lt;attribute name="className" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="desc" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="runafterpopulatingsourcetables" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="staticMethodName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "customconsistencycheck")
public class Customconsistencycheck {

    /**
     * All three string attributes are marked required for the schema only. Unmarshalling without
     * validation leaves a missing one null, so callers reading className, desc or staticMethodName
     * must allow for null. None of these values has its whitespace collapsed.
     */
    @XmlAttribute(name = "className", required = true)
    protected String className;
    @XmlAttribute(name = "desc", required = true)
    protected String desc;
    /**
     * The field is stored as a Boolean so that an absent attribute can be told apart from an
     * explicit false. Only the getter maps it to a plain boolean.
     */
    @XmlAttribute(name = "runafterpopulatingsourcetables")
    protected Boolean runafterpopulatingsourcetables;
    @XmlAttribute(name = "staticMethodName", required = true)
    protected String staticMethodName;

    /**
     * Gets the value of the className property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getClassName() {
        return className;
    }

    /**
     * Sets the value of the className property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setClassName(String value) {
        this.className = value;
    }

    /**
     * Gets the value of the desc property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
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
     * Gets the value of the runafterpopulatingsourcetables property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public boolean isRunafterpopulatingsourcetables() {
        // An absent attribute reads as true, and only an explicit false makes this return false.
        // Passing null to the setter restores the true default and drops the attribute when
        // marshalling.
        if (runafterpopulatingsourcetables == null) {
            return true;
        } else {
            return runafterpopulatingsourcetables;
        }
    }

    /**
     * Sets the value of the runafterpopulatingsourcetables property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setRunafterpopulatingsourcetables(Boolean value) {
        this.runafterpopulatingsourcetables = value;
    }

    /**
     * Gets the value of the staticMethodName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getStaticMethodName() {
        return staticMethodName;
    }

    /**
     * Sets the value of the staticMethodName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setStaticMethodName(String value) {
        this.staticMethodName = value;
    }

}
