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
 *
 *
 *             The viewEntityExtension captures extensions for entities.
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
 *         &lt;element ref="computedcolumn"/&gt;
 *         &lt;element ref="computedtypekey"/&gt;
 *         &lt;element ref="description"/&gt;
 *         &lt;element ref="viewEntityColumn"/&gt;
 *         &lt;element ref="viewEntityLink"/&gt;
 *         &lt;element ref="viewEntityName"/&gt;
 *         &lt;element ref="viewEntityTypekey"/&gt;
 *       &lt;/choice&gt;
 *       &lt;attribute name="entityName" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = "computedcolumnsAndComputedtypekeiesAndDescriptions")
@XmlRootElement(name = "viewEntityExtension")
@SuppressWarnings("all")
public class ViewEntityExtension {

    /**
     * Seven element kinds share one list, and each item's class picks its element name, e.g. a
     * ViewEntityLink is written as viewEntityLink. Keeping them together preserves their mixed
     * document order. Only instances of these seven classes map to an element.
     */
    @XmlElements({@XmlElement(name = "computedcolumn", type = Computedcolumn.class), @XmlElement(name = "computedtypekey", type = Computedtypekey.class), @XmlElement(name = "description", type = Description.class), @XmlElement(name = "viewEntityColumn", type = ViewEntityColumn.class), @XmlElement(name = "viewEntityLink", type = ViewEntityLink.class), @XmlElement(name = "viewEntityName", type = ViewEntityName.class), @XmlElement(name = "viewEntityTypekey", type = ViewEntityTypekey.class)})
    protected List<Object> computedcolumnsAndComputedtypekeiesAndDescriptions;
    /**
     * Whitespace is collapsed on unmarshal, so "  Foo " is read as "Foo". The value is required
     * only in the schema, so without validation an absent attribute leaves this null.
     */
    @XmlAttribute(name = "entityName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String entityName;

    /**
     * Gets the value of the computedcolumnsAndComputedtypekeiesAndDescriptions property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the computedcolumnsAndComputedtypekeiesAndDescriptions property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getComputedcolumnsAndComputedtypekeiesAndDescriptions().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Computedcolumn }
     * {@link Computedtypekey }
     * {@link Description }
     * {@link ViewEntityColumn }
     * {@link ViewEntityLink }
     * {@link ViewEntityName }
     * {@link ViewEntityTypekey }
     *
     *
     */
    public List<Object> getComputedcolumnsAndComputedtypekeiesAndDescriptions() {
        // The list is created lazily so the getter never returns null. The list returned is the
        // field itself, so adding to it changes what gets marshalled.
        if (computedcolumnsAndComputedtypekeiesAndDescriptions == null) {
            computedcolumnsAndComputedtypekeiesAndDescriptions = new ArrayList<Object>();
        }
        return this.computedcolumnsAndComputedtypekeiesAndDescriptions;
    }

    /**
     * Gets the value of the entityName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getEntityName() {
        // May be null when the attribute was absent and no schema validation ran.
        return entityName;
    }

    /**
     * Sets the value of the entityName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setEntityName(String value) {
        this.entityName = value;
    }
}
