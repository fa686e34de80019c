/*
 * Binds one indexcol element: a required column name, a required key position and an optional sort
 * flag. The sort flag reads as true when absent.
 */
package com.elnovio.datamodel;

import java.math.BigInteger;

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
@XmlRootElement(name="indexcol")
public class Indexcol
{

  /**
   * Held as BigInteger, so any integer size in the XML fits. Nothing here checks its range, so
   * zero or negative values pass through unchanged.
   */
  @XmlAttribute(name="keyposition", required=true)
  protected BigInteger keyposition;
  @XmlAttribute(name="name", required=true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String name;
  @XmlAttribute(name="sortascending")
  protected Boolean sortascending;

  public BigInteger getKeyposition()
  {
    return this.keyposition;
  }

  public void setKeyposition(BigInteger value)
  {
    this.keyposition = value;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String value)
  {
    this.name = value;
  }

  /**
   * A missing sortascending attribute counts as ascending; only an explicit false returns false.
   */
  public boolean isSortascending()
  {
    if (this.sortascending == null) {
      return true;
    }
    return this.sortascending.booleanValue();
  }

  public void setSortascending(Boolean value)
  {
    this.sortascending = value;
  }
}
