/*
 * Binds a foreignkey-override element through JAXB field access. It carries a required name, a
 * list of tag children and three optional flags. Unlike Foreignkey, each flag getter returns the
 * stored Boolean unchanged, so null means the attribute was absent and the caller decides what
 * that implies.
 */
package com.elnovio.datamodel;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"tags"})
@XmlRootElement(name="foreignkey-override")
public class ForeignkeyOverride
{

  @XmlElement(name="tag")
  protected List<Tag> tags;
  @XmlAttribute(name="importableagainstexistingobject")
  protected Boolean importableagainstexistingobject;
  @XmlAttribute(name="name", required=true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String name;
  // A wrapper here, unlike Foreignkey's primitive nullok, so an override can leave the value unset
  // as null.
  @XmlAttribute(name="nullok")
  protected Boolean nullok;
  @XmlAttribute(name="triggersValidation")
  protected Boolean triggersValidation;

  // Creates the tag list lazily and returns the same live list on every call; children are added
  // through it, since there is no setter.
  public List<Tag> getTags()
  {
    if (this.tags == null)
    {
      this.tags = new ArrayList();
    }
    return this.tags;
  }

  // Returns null when the attribute was not given; no default is applied.
  public Boolean isImportableagainstexistingobject()
  {
    return this.importableagainstexistingobject;
  }

  public void setImportableagainstexistingobject(Boolean value)
  {
    this.importableagainstexistingobject = value;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String value)
  {
    this.name = value;
  }

  public Boolean isNullok()
  {
    return this.nullok;
  }

  public void setNullok(Boolean value)
  {
    this.nullok = value;
  }

  public Boolean isTriggersValidation()
  {
    return this.triggersValidation;
  }

  public void setTriggersValidation(Boolean value)
  {
    this.triggersValidation = value;
  }
}
