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
 *         &lt;element ref="{}typecode"/>
 *         &lt;element ref="{}typefilter"/>
 *       &lt;/choice>
 *       &lt;attribute name="desc" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="final" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="platform" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="subpackage" type="{http://www.w3.org/2001/XMLSchema}NMTOKEN" />
 *       &lt;attribute name="tableName" type="{http://www.w3.org/2001/XMLSchema}string" />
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
@XmlRootElement(name = "typelist")
public class Typelist {

  // Typecode and Typefilter children share one list in document order, so readers must check each
  // element's type.
  @XmlElements({
    @XmlElement(name = "typecode", type = Typecode.class),
    @XmlElement(name = "typefilter", type = Typefilter.class)
  })
  protected List<Object> typecodesAndTypefilters;
  @XmlAttribute(name = "desc", required = true)
  protected String desc;
  // final is a Java keyword and cannot name a field, so the field is _final while the XML
  // attribute is still "final".
  @XmlAttribute(name = "final")
  protected Boolean _final;
  @XmlAttribute(name = "name", required = true)
  protected String name;
  @XmlAttribute(name = "platform")
  protected Boolean platform;
  // Only subpackage is whitespace-collapsed. name, desc and tableName are plain strings kept
  // exactly as written.
  @XmlAttribute(name = "subpackage")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name = "NMTOKEN")
  protected String subpackage;
  @XmlAttribute(name = "tableName")
  protected String tableName;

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
    // Created on first call, so a typelist with no children gives an empty list rather than null.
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
   * Gets the value of the final property.
   *
   * @return
   *     possible object is
   *     {@link Boolean }
   *     
   */
  public boolean isFinal() {
    // An absent final attribute reads as false.
    if (_final == null) {
      return false;
    } else {
      return _final;
    }
  }

  /**
   * Sets the value of the final property.
   *
   * @param value
   *     allowed object is
   *     {@link Boolean }
   *     
   */
  public void setFinal(Boolean value) {
    this._final = value;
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
    // An absent platform attribute reads as false. Setting null returns the field to the absent
    // state.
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

  /**
   * Gets the value of the tableName property.
   *
   * @return
   *     possible object is
   *     {@link String }
   *     
   */
  public String getTableName() {
    // May return null when the attribute is absent.
    return tableName;
  }

  /**
   * Sets the value of the tableName property.
   *
   * @param value
   *     allowed object is
   *     {@link String }
   *     
   */
  public void setTableName(String value) {
    this.tableName = value;
  }

}
