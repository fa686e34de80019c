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
 *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="typelist" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "category")
public class Category {

  /**
   * Required in the schema, but the field is still null until it is set or read from XML. The
   * adapter collapses runs of whitespace and trims the value, as NMTOKEN values require.
   */
  @XmlAttribute(name = "code", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String code;
  /**
   * Optional, so this stays null when the attribute is absent. The getter supplies no default,
   * unlike the boolean attributes on other classes.
   */
  @XmlAttribute(name = "typelist")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String typelist;

  /**
   * Gets the value of the code property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getCode() {
    return code;
  }

  /**
   * Sets the value of the code property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setCode(String value) {
    this.code = value;
  }

  /**
   * Gets the value of the typelist property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getTypelist() {
    // May return null, so callers must check before using it.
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
    this.typelist = value;
  }

}
