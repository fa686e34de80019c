/*
 * Binds an internalonlyfields element that only wraps a list of internalfield children.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"internalfields"})
@XmlRootElement(name="internalonlyfields")
public class Internalonlyfields
{

  @XmlElement(name="internalfield")
  protected List<Internalfield> internalfields;

  // Creates the list on the first call and returns the same live list afterwards, so an element
  // with no children still yields an empty list rather than null.
  public List<Internalfield> getInternalfields()
  {
    if (this.internalfields == null)
    {
      this.internalfields = new ArrayList();
    }
    return this.internalfields;
  }
}
