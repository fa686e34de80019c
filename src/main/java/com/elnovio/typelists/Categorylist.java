package com.elnovio.typelists;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for anonymous complex type</p>.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="typelist" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "categorylist")
public class Categorylist {

  /**
   * The only content of this element. It is required and whitespace-collapsed like the other
   * NMTOKEN values, and there are no child elements.
   */
  @XmlAttribute(name = "typelist", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String typelist;

  /**
   * Gets the value of the typelist property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getTypelist() {
    return typelist;
  }

  /**
   * Sets the value of the typelist property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setTypelist(String value) {
    // Setting null leaves the required attribute unset.
    this.typelist = value;
  }

}
