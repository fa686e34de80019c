/*
 * Binds an implementsEntity element with a required name and an optional adapter. JAXB reads and
 * writes both attributes directly through the fields.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="")
@XmlRootElement(name="implementsEntity")
public class ImplementsEntity
{

  /**
   * Plain string with no whitespace adapter, unlike name, so spaces in the XML value are kept as
   * written.
   */
  @XmlAttribute(name="adapter")
  protected String adapter;
  @XmlAttribute(name="name", required=true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String name;

  public String getAdapter()
  {
    return this.adapter;
  }

  public void setAdapter(String value)
  {
    this.adapter = value;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String value)
  {
    this.name = value;
  }
}
