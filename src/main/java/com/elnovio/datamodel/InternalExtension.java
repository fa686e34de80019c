/*
 * Binds an internalExtension element that names a target entity and, optionally, a table. Its
 * child definitions are kept in one ordered list. That list can hold any of twenty-five element
 * kinds, including arrays, columns, foreign keys, indexes, typekeys, their override forms and
 * remove-index, in the order they appear in the XML.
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
@XmlType(name="", propOrder={"arraiesAndArrayOverridesAndCheckconstraints"})
@XmlRootElement(name="internalExtension")
public class InternalExtension
{

  // Each child element name maps to exactly one class. Reading fills this list with those
  // instances in document order, and writing picks the element name from each item's class.
  // Callers must test an item's type before casting it.
  @XmlElements({@XmlElement(name="array", type=Array.class), @XmlElement(name="array-override", type=ArrayOverride.class), @XmlElement(name="checkconstraint", type=Checkconstraint.class), @XmlElement(name="column", type=Column.class), @XmlElement(name="column-override", type=ColumnOverride.class), @XmlElement(name="customconsistencycheck", type=Customconsistencycheck.class), @XmlElement(name="dbcheckbuilder", type=Dbcheckbuilder.class), @XmlElement(name="description", type=Description.class), @XmlElement(name="edgeForeignKey", type=EdgeForeignKey.class), @XmlElement(name="edgeForeignKey-override", type=EdgeForeignKeyOverride.class), @XmlElement(name="events", type=Events.class), @XmlElement(name="foreignkey", type=Foreignkey.class), @XmlElement(name="foreignkey-override", type=ForeignkeyOverride.class), @XmlElement(name="implementsEntity", type=ImplementsEntity.class), @XmlElement(name="implementsInterface", type=ImplementsInterface.class), @XmlElement(name="index", type=Index.class), @XmlElement(name="jointableconsistencycheck", type=Jointableconsistencycheck.class), @XmlElement(name="monetaryamount", type=Monetaryamount.class), @XmlElement(name="onetoone", type=Onetoone.class), @XmlElement(name="onetoone-override", type=OnetooneOverride.class), @XmlElement(name="remove-index", type=RemoveIndex.class), @XmlElement(name="searchColumn", type=SearchColumn.class), @XmlElement(name="searchTypekey", type=SearchTypekey.class), @XmlElement(name="typekey", type=Typekey.class), @XmlElement(name="typekey-override", type=TypekeyOverride.class)})
  protected List<Object> arraiesAndArrayOverridesAndCheckconstraints;
  // Required entity name, trimmed and whitespace-collapsed on read like the other NMTOKEN
  // attributes here.
  @XmlAttribute(name="entityName", required=true)
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String entityName;
  // Optional, and collapsed the same way; null when the XML gives no table.
  @XmlAttribute(name="table")
  @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
  @XmlSchemaType(name="NMTOKEN")
  protected String table;

  // Creates the list on the first call and returns that same live list afterwards. There is no
  // setter, so children are added through it.
  public List<Object> getArraiesAndArrayOverridesAndCheckconstraints()
  {
    if (this.arraiesAndArrayOverridesAndCheckconstraints == null)
    {
      this.arraiesAndArrayOverridesAndCheckconstraints = new ArrayList();
    }
    return this.arraiesAndArrayOverridesAndCheckconstraints;
  }

  public String getEntityName()
  {
    return this.entityName;
  }

  public void setEntityName(String value)
  {
    this.entityName = value;
  }

  public String getTable()
  {
    return this.table;
  }

  public void setTable(String value)
  {
    this.table = value;
  }
}
