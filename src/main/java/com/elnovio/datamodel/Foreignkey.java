/*
 * Binds one foreignkey XML element to a Java object through JAXB. Optional settings are held as
 * nullable wrappers, and each boolean getter turns an absent attribute into a fixed default: true
 * for some flags and false for others. Setters store whatever is passed, null included, which puts
 * the flag back on its default. The two scriptability getters return ScriptabilityType.ALL when
 * unset. Child fulldescription and tag elements share one ordered list.
 */
package com.elnovio.datamodel;

import com.elnovio.pl.metadata.codegen.metadata.EntityScriptableField;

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
 * With field access, JAXB reads and writes the fields rather than these accessors, so the getter
 * defaults never reach the XML: an unset attribute stays null and is left out when writing. The
 * empty type name makes the type anonymous, and propOrder governs only the single child list.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"fulldescriptionsAndTags"})
@XmlRootElement(name="foreignkey")
public class Foreignkey implements EntityScriptableField
{

  // Holds Fulldescription and Tag instances mixed in document order. The element name picks the
  // class when reading, and each item's class picks the element name when writing, so callers must
  // check an item's type before casting.
  @XmlElements({@XmlElement(name="fulldescription", type=Fulldescription.class), @XmlElement(name="tag", type=Tag.class)})
  protected List<Object> fulldescriptionsAndTags;
  // CollapsedStringAdapter trims the value and collapses inner whitespace runs when reading, so "
  // col  x " arrives as "col x".
  @XmlAttribute(name="columnName")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String columnName;
  @XmlAttribute(name="createConstraint")
  protected Boolean createConstraint;
  @XmlAttribute(name="createbackingindex")
  protected Boolean createbackingindex;
  @XmlAttribute(name="createhistogram")
  protected Boolean createhistogram;
  @XmlAttribute(name="deletefk")
  protected Boolean deletefk;
  @XmlAttribute(name="deprecated")
  protected Boolean deprecated;
  @XmlAttribute(name="desc")
  protected String desc;
  @XmlAttribute(name="existingreferencesallowed")
  protected Boolean existingreferencesallowed;
  @XmlAttribute(name="exportable")
  protected Boolean exportable;
  @XmlAttribute(name="exportasid")
  protected Boolean exportasid;
  // Marked required, with the same whitespace collapsing as columnName. Nothing in this class
  // checks it, so an instance built in code can hold null.
  @XmlAttribute(name="fkentity", required=true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String fkentity;
  // Null means unset; getGetterScriptability then reports ScriptabilityType.ALL.
  @XmlAttribute(name="getterScriptability")
  protected ScriptabilityType getterScriptability;
  @XmlAttribute(name="ignoreforevents")
  protected Boolean ignoreforevents;
  @XmlAttribute(name="importableagainstexistingobject")
  protected Boolean importableagainstexistingobject;
  @XmlAttribute(name="includeIdInIndex")
  protected Boolean includeIdInIndex;
  @XmlAttribute(name="loadable")
  protected Boolean loadable;
  // Marked required and whitespace-collapsed like fkentity; no check here stops it from being
  // null.
  @XmlAttribute(name="name", required=true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String name;
  @XmlAttribute(name="nonEffDated")
  protected Boolean nonEffDated;
  // Primitive, unlike the other flags. An absent attribute leaves false, and there is no unset
  // state to tell apart from an explicit false, so the getter has no default to apply.
  @XmlAttribute(name="nullok", required=true)
  protected boolean nullok;
  @XmlAttribute(name="overwrittenInStagingTable")
  protected Boolean overwrittenInStagingTable;
  @XmlAttribute(name="owner")
  protected Boolean owner;
  @XmlAttribute(name="setterScriptability")
  protected ScriptabilityType setterScriptability;
  // Kept as a wrapper with no default anywhere, so its getter hands back null when the attribute
  // was absent.
  @XmlAttribute(name="soapnullok")
  protected Boolean soapnullok;
  @XmlAttribute(name="triggersValidation")
  protected Boolean triggersValidation;

  // Creates the list on the first call and returns that same live list on every later call. There
  // is no setter, so children are added or removed through the returned list.
  public List<Object> getFulldescriptionsAndTags()
  {
    if (this.fulldescriptionsAndTags == null)
    {
      this.fulldescriptionsAndTags = new ArrayList();
    }
    return this.fulldescriptionsAndTags;
  }

  public String getColumnName()
  {
    return this.columnName;
  }

  public void setColumnName(String value)
  {
    this.columnName = value;
  }

  // Null counts as true, so this returns false only when createConstraint is explicitly false.
  public boolean isCreateConstraint()
  {
    if (this.createConstraint == null) {
      return true;
    }
    return this.createConstraint.booleanValue();
  }

  // Passing null clears the setting, and isCreateConstraint falls back to true.
  public void setCreateConstraint(Boolean value)
  {
    this.createConstraint = value;
  }

  public boolean isCreatebackingindex()
  {
    // Same rule as createConstraint: absent reads as true.
    if (this.createbackingindex == null) {
      return true;
    }
    return this.createbackingindex.booleanValue();
  }

  public void setCreatebackingindex(Boolean value)
  {
    this.createbackingindex = value;
  }

  public boolean isCreatehistogram()
  {
    // Absent reads as false, so only an explicit true enables it.
    if (this.createhistogram == null) {
      return false;
    }
    return this.createhistogram.booleanValue();
  }

  public void setCreatehistogram(Boolean value)
  {
    this.createhistogram = value;
  }

  public boolean isDeletefk()
  {
    // Null gives false; only an explicit true returns true.
    if (this.deletefk == null) {
      return false;
    }
    return this.deletefk.booleanValue();
  }

  public void setDeletefk(Boolean value)
  {
    this.deletefk = value;
  }

  public boolean isDeprecated()
  {
    // Null gives false, so an element without the attribute is not deprecated.
    if (this.deprecated == null) {
      return false;
    }
    return this.deprecated.booleanValue();
  }

  public void setDeprecated(Boolean value)
  {
    this.deprecated = value;
  }

  public String getDesc()
  {
    return this.desc;
  }

  public void setDesc(String value)
  {
    this.desc = value;
  }

  public boolean isExistingreferencesallowed()
  {
    // Null gives true; only an explicit false returns false.
    if (this.existingreferencesallowed == null) {
      return true;
    }
    return this.existingreferencesallowed.booleanValue();
  }

  public void setExistingreferencesallowed(Boolean value)
  {
    this.existingreferencesallowed = value;
  }

  public boolean isExportable()
  {
    // Absent reads as true, like createConstraint.
    if (this.exportable == null) {
      return true;
    }
    return this.exportable.booleanValue();
  }

  public void setExportable(Boolean value)
  {
    this.exportable = value;
  }

  public boolean isExportasid()
  {
    // Absent reads as false.
    if (this.exportasid == null) {
      return false;
    }
    return this.exportasid.booleanValue();
  }

  public void setExportasid(Boolean value)
  {
    this.exportasid = value;
  }

  public String getFkentity()
  {
    return this.fkentity;
  }

  public void setFkentity(String value)
  {
    this.fkentity = value;
  }

  // Falls back to ScriptabilityType.ALL when unset; getSetterScriptability applies the same rule
  // to its own field.
  public ScriptabilityType getGetterScriptability()
  {
    if (this.getterScriptability == null) {
      return ScriptabilityType.ALL;
    }
    return this.getterScriptability;
  }

  public void setGetterScriptability(ScriptabilityType value)
  {
    this.getterScriptability = value;
  }

  public boolean isIgnoreforevents()
  {
    // Absent reads as false.
    if (this.ignoreforevents == null) {
      return false;
    }
    return this.ignoreforevents.booleanValue();
  }

  public void setIgnoreforevents(Boolean value)
  {
    this.ignoreforevents = value;
  }

  public boolean isImportableagainstexistingobject()
  {
    // Absent reads as true; ForeignkeyOverride keeps the same attribute without this default.
    if (this.importableagainstexistingobject == null) {
      return true;
    }
    return this.importableagainstexistingobject.booleanValue();
  }

  public void setImportableagainstexistingobject(Boolean value)
  {
    this.importableagainstexistingobject = value;
  }

  public boolean isIncludeIdInIndex()
  {
    // Absent reads as false.
    if (this.includeIdInIndex == null) {
      return false;
    }
    return this.includeIdInIndex.booleanValue();
  }

  public void setIncludeIdInIndex(Boolean value)
  {
    this.includeIdInIndex = value;
  }

  public boolean isLoadable()
  {
    // Absent reads as true.
    if (this.loadable == null) {
      return true;
    }
    return this.loadable.booleanValue();
  }

  public void setLoadable(Boolean value)
  {
    this.loadable = value;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String value)
  {
    this.name = value;
  }

  public boolean isNonEffDated()
  {
    // Absent reads as false.
    if (this.nonEffDated == null) {
      return false;
    }
    return this.nonEffDated.booleanValue();
  }

  public void setNonEffDated(Boolean value)
  {
    this.nonEffDated = value;
  }

  // Returns the stored primitive directly, since there is no wrapper to default.
  public boolean isNullok()
  {
    return this.nullok;
  }

  public void setNullok(boolean value)
  {
    this.nullok = value;
  }

  public boolean isOverwrittenInStagingTable()
  {
    // Absent reads as false.
    if (this.overwrittenInStagingTable == null) {
      return false;
    }
    return this.overwrittenInStagingTable.booleanValue();
  }

  public void setOverwrittenInStagingTable(Boolean value)
  {
    this.overwrittenInStagingTable = value;
  }

  public boolean isOwner()
  {
    // Absent reads as false.
    if (this.owner == null) {
      return false;
    }
    return this.owner.booleanValue();
  }

  public void setOwner(Boolean value)
  {
    this.owner = value;
  }

  public ScriptabilityType getSetterScriptability()
  {
    // Unset means ScriptabilityType.ALL, matching the getter scriptability rule.
    if (this.setterScriptability == null) {
      return ScriptabilityType.ALL;
    }
    return this.setterScriptability;
  }

  public void setSetterScriptability(ScriptabilityType value)
  {
    this.setterScriptability = value;
  }

  // Returns Boolean, not boolean, so the result is null when the attribute was absent. Unboxing it
  // straight into a boolean would then throw NullPointerException.
  public Boolean isSoapnullok()
  {
    return this.soapnullok;
  }

  public void setSoapnullok(Boolean value)
  {
    this.soapnullok = value;
  }

  public boolean isTriggersValidation()
  {
    // Absent reads as false.
    if (this.triggersValidation == null) {
      return false;
    }
    return this.triggersValidation.booleanValue();
  }

  public void setTriggersValidation(Boolean value)
  {
    this.triggersValidation = value;
  }
}
