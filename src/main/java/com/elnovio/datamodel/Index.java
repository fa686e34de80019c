/*
 * Binds an index element through JAXB field access: a name, a description, optional flags and an
 * ordered mix of forceindex and indexcol children. Each flag getter turns an absent attribute into
 * a fixed default. That default is true for trackUsage and verifyInLoader, and false for
 * clustered, expectedtobecovering and unique. Setters accept null to put a flag back on its
 * default.
 */
package com.elnovio.datamodel;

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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"forceindicesAndIndexcols"})
@XmlRootElement(name="index")
public class Index
{

  // Forceindex and Indexcol instances share one list in document order, so callers must check each
  // item's class. The element name picks the class when reading.
  @XmlElements({@XmlElement(name="forceindex", type=Forceindex.class), @XmlElement(name="indexcol", type=Indexcol.class)})
  protected List<Object> forceindicesAndIndexcols;
  @XmlAttribute(name="clustered")
  protected Boolean clustered;
  @XmlAttribute(name="desc")
  protected String desc;
  @XmlAttribute(name="expectedtobecovering")
  protected Boolean expectedtobecovering;
  @XmlAttribute(name="name", required=true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String name;
  @XmlAttribute(name="trackUsage")
  protected Boolean trackUsage;
  @XmlAttribute(name="unique")
  protected Boolean unique;
  @XmlAttribute(name="verifyInLoader")
  protected Boolean verifyInLoader;

  // Creates the list on the first call and returns the same live list afterwards, so an index with
  // no children yields an empty list, not null.
  public List<Object> getForceindicesAndIndexcols()
  {
    if (this.forceindicesAndIndexcols == null)
    {
      this.forceindicesAndIndexcols = new ArrayList();
    }
    return this.forceindicesAndIndexcols;
  }

  public boolean isClustered()
  {
    // Null gives false; only an explicit true returns true.
    if (this.clustered == null) {
      return false;
    }
    return this.clustered.booleanValue();
  }

  public void setClustered(Boolean value)
  {
    this.clustered = value;
  }

  public String getDesc()
  {
    return this.desc;
  }

  public void setDesc(String value)
  {
    this.desc = value;
  }

  public boolean isExpectedtobecovering()
  {
    if (this.expectedtobecovering == null) {
      return false;
    }
    return this.expectedtobecovering.booleanValue();
  }

  public void setExpectedtobecovering(Boolean value)
  {
    this.expectedtobecovering = value;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String value)
  {
    this.name = value;
  }

  public boolean isTrackUsage()
  {
    // Null reads as true, so this returns false only when trackUsage is explicitly false.
    if (this.trackUsage == null) {
      return true;
    }
    return this.trackUsage.booleanValue();
  }

  public void setTrackUsage(Boolean value)
  {
    this.trackUsage = value;
  }

  public boolean isUnique()
  {
    // Absent reads as false.
    if (this.unique == null) {
      return false;
    }
    return this.unique.booleanValue();
  }

  public void setUnique(Boolean value)
  {
    this.unique = value;
  }

  public boolean isVerifyInLoader()
  {
    // Null reads as true; only an explicit false turns it off.
    if (this.verifyInLoader == null) {
      return true;
    }
    return this.verifyInLoader.booleanValue();
  }

  public void setVerifyInLoader(Boolean value)
  {
    this.verifyInLoader = value;
  }
}
