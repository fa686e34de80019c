/*
 * Binds an implementsInterface element with two attributes, iface and impl. Both are marked
 * required and both are kept as raw strings with no whitespace adapter. Nothing here checks them,
 * so an absent value reads as null.
 */
package com.elnovio.datamodel;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="")
@XmlRootElement(name="implementsInterface")
public class ImplementsInterface
{

  @XmlAttribute(name="iface", required=true)
  protected String iface;
  @XmlAttribute(name="impl", required=true)
  protected String impl;

  public String getIface()
  {
    return this.iface;
  }

  public void setIface(String value)
  {
    this.iface = value;
  }

  public String getImpl()
  {
    return this.impl;
  }

  public void setImpl(String value)
  {
    this.impl = value;
  }
}
