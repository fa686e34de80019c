package com.elnovio.typelists;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type</p>.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}typecode"/>
 *         &lt;element ref="{}typefilter"/>
 *       &lt;/choice>
 *       &lt;attribute name="desc" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "typecodesAndTypefilters"
})
@XmlRootElement(name = "internaltypelistextension")
public class Internaltypelistextension {

  // Typecode and Typefilter children share one list in document order, so their interleaving is
  // kept on round trip. Readers must check each element's type before casting.
  @XmlElements({
    @XmlElement(name = "typecode", type = Typecode.class),
    @XmlElement(name = "typefilter", type = Typefilter.class)
  })
  protected List<Object> typecodesAndTypefilters;
  // Optional here, unlike in Typelist, so it may be null.
  @XmlAttribute(name = "desc")
  protected String desc;
  @XmlAttribute(name = "name", required = true)
  protected String name;

  /**
   * Gets the value of the typecodesAndTypefilters property.
   *
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the typecodesAndTypefilters property.
   *
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getTypecodesAndTypefilters().add(newItem);
   * </pre>
   *
   *
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link Typecode }
   * {@link Typefilter }
   *
   *
   */
  public List<Object> getTypecodesAndTypefilters() {
    // Created on first call, so an element read with no children still yields an empty list rather
    // than null. The same instance is returned after that.
    if (typecodesAndTypefilters == null) {
      typecodesAndTypefilters = new ArrayList<Object>();
    }
    return this.typecodesAndTypefilters;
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

}
