package com.elnovio.typelists;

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
 *         &lt;element ref="{}exclude"/>
 *         &lt;element ref="{}include"/>
 *       &lt;/choice>
 *       &lt;attribute name="desc" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="includeAll" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "categoriesAndExcludesAndIncludes"
})
@XmlRootElement(name = "typefilter")
public class Typefilter {

  // Category, Exclude and Include children share one list in document order. Readers must check
  // each element's type.
  @XmlElements({
    @XmlElement(name = "category", type = Category.class),
    @XmlElement(name = "exclude", type = Exclude.class),
    @XmlElement(name = "include", type = Include.class)
  })
  protected List<Object> categoriesAndExcludesAndIncludes;
  @XmlAttribute(name = "desc", required = true)
  protected String desc;
  // Boxed so that an absent attribute stays distinguishable from false.
  @XmlAttribute(name = "includeAll")
  protected Boolean includeAll;
  // Here name is an NMTOKEN and is whitespace-collapsed, unlike the plain string name of Typelist
  // and Typecode.
  @XmlAttribute(name = "name", required = true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String name;

  /**
   * Gets the value of the categoriesAndExcludesAndIncludes property.
   *
   * <p>
   * This accessor method returns a reference to the live list,
   * not a snapshot. Therefore any modification you make to the
   * returned list will be present inside the JAXB object.
   * This is why there is not a <CODE>set</CODE> method for the categoriesAndExcludesAndIncludes property.
   *
   * <p>
   * For example, to add a new item, do as follows:
   * <pre>
   *    getCategoriesAndExcludesAndIncludes().add(newItem);
   * </pre>
   *
   *
   * <p>
   * Objects of the following type(s) are allowed in the list
   * {@link Category }
   * {@link Exclude }
   * {@link Include }
   *
   *
   */
  public List<Object> getCategoriesAndExcludesAndIncludes() {
    // Created on first call, so a filter read with no children gives an empty list rather than
    // null.
    if (categoriesAndExcludesAndIncludes == null) {
      categoriesAndExcludesAndIncludes = new ArrayList<Object>();
    }
    return this.categoriesAndExcludesAndIncludes;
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
   * Gets the value of the includeAll property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *     
   */
  public boolean isIncludeAll() {
    // An absent includeAll reads as false. Storing null through the setter omits the attribute
    // again on output.
    if (includeAll == null) {
      return false;
    } else {
      return includeAll;
    }
  }

  /**
   * Sets the value of the includeAll property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *     
   */
  public void setIncludeAll(Boolean value) {
    this.includeAll = value;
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
