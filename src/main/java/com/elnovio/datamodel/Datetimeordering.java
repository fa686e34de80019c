package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 *       &lt;attribute name="firstcolumnname" use="required">
 *         &lt;simpleType>
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}NMTOKEN">
 *           &lt;/restriction>
 *         &lt;/simpleType>
 *       &lt;/attribute>
 *       &lt;attribute name="operator" use="required" type="{}Operator" />
 *       &lt;attribute name="secondcolumnname" use="required">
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
@XmlType(name = "")
@XmlRootElement(name = "datetimeordering")
public class Datetimeordering {

    /**
     * Both column names pass through CollapsedStringAdapter, so on unmarshal surrounding
     * whitespace is trimmed and inner runs become one space. For example, " a  b" reads as "a b",
     * which still contains a space and so is not a single NMTOKEN.
     */
    @XmlAttribute(name = "firstcolumnname", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String firstcolumnname;
    /**
     * All three attributes are required only in the schema. Without validation, a missing one
     * leaves its field null, so getOperator and the column getters can return null. Only
     * firstcolumnname and secondcolumnname are whitespace-collapsed.
     */
    @XmlAttribute(name = "operator", required = true)
    protected Operator operator;
    @XmlAttribute(name = "secondcolumnname", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String secondcolumnname;

    /**
     * Gets the value of the firstcolumnname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFirstcolumnname() {
        return firstcolumnname;
    }

    /**
     * Sets the value of the firstcolumnname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFirstcolumnname(String value) {
        this.firstcolumnname = value;
    }

    /**
     * Gets the value of the operator property.
     * 
     * @return
     *     possible object is
     *     {@link Operator }
     *     
     */
    public Operator getOperator() {
        return operator;
    }

    /**
     * Sets the value of the operator property.
     * 
     * @param value
     *     allowed object is
     *     {@link Operator }
     *     
     */
    public void setOperator(Operator value) {
        this.operator = value;
    }

    /**
     * Gets the value of the secondcolumnname property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSecondcolumnname() {
        return secondcolumnname;
    }

    /**
     * Sets the value of the secondcolumnname property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSecondcolumnname(String value) {
        this.secondcolumnname = value;
    }

}
