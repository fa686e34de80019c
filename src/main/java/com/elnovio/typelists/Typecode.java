package com.elnovio.typelists;

import java.math.BigInteger;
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
 * <p>Java class for anonymous complex type</p>.
 * <p/>
 * <p>The following schema fragment specifies the expected content contained within this class.</p>
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}category"/>
 *         &lt;element ref="{}categorylist"/>
 *       &lt;/choice>
 *       &lt;attribute name="code" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="desc" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="priority" type="{http://www.w3.org/2001/XMLSchema}integer" />
 *       &lt;attribute name="retired" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "categoriesAndCategorylists"
})
@XmlRootElement(name = "typecode")
public class Typecode {

  // Category and Categorylist children share one list in document order. Readers must check each
  // element's type before casting.
  @XmlElements({
    @XmlElement(name = "category", type = Category.class),
    @XmlElement(name = "categorylist", type = Categorylist.class)
  })
  protected List<Object> categoriesAndCategorylists;
  // The adapter collapses and trims whitespace, so a code written with surrounding spaces reads
  // back without them.
  @XmlAttribute(name = "code", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String code;
  @XmlAttribute(name = "desc", required = true)
  protected String desc;
  @XmlAttribute(name = "name", required = true)
  protected String name;
  // xs:integer has no bound, hence BigInteger rather than int.
  @XmlAttribute(name = "priority")
  protected BigInteger priority;
  // Boxed so that an absent attribute can be told apart from false. isRetired hides that
  // difference.
  @XmlAttribute(name = "retired")
  protected Boolean retired;

  /**
   * Gets the value of the categoriesAndCategorylists property.
   *
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the categoriesAndCategorylists property.
   *
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getCategoriesAndCategorylists().add(newItem);
   * </pre>
   *
   *
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link Category }
   * {@link Categorylist }
   *
   *
   */
  public List<Object> getCategoriesAndCategorylists() {
    // Created on first call, so a typecode with no categories gives an empty list, never null.
    if (categoriesAndCategorylists == null) {
      categoriesAndCategorylists = new ArrayList<Object>();
    }
    return this.categoriesAndCategorylists;
  }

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

  /**
   * Gets the value of the priority property.
   *
   * @return
   *     possible object is
   *     {@link BigInteger }
   *     
   */
  public BigInteger getPriority() {
    // An absent priority reads as -1. The value is built fresh on each call and not stored, so the
    // field stays null and the attribute is still omitted when written out.
    if (priority == null) {
      return new BigInteger("-1");
    } else {
      return priority;
    }
  }

  /**
   * Sets the value of the priority property.
   *
   * @param value
   *     allowed object is
   *     {@link BigInteger }
   *     
   */
  public void setPriority(BigInteger value) {
    this.priority = value;
  }

  /**
   * Gets the value of the retired property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *     
   */
  public boolean isRetired() {
    // An absent attribute reads as false. setRetired(null) returns the field to the absent state.
    if (retired == null) {
      return false;
    } else {
      return retired;
    }
  }

  /**
   * Sets the value of the retired property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *     
   */
  public void setRetired(Boolean value) {
    this.retired = value;
  }

}
