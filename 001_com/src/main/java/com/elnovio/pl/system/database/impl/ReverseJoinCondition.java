/*
 * Joins this table to a child table by comparing a column of this table with a key column of the
 * child. The same pair of columns is used to write the SQL ON condition and to match beans that
 * are already loaded. The shorter constructor uses this table's id property as its own column.
 * Equality and hashing add both resolved columns to what the superclass compares.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.pl.system.database.TableObjectColumn;

import gw.entity.IEntityPropertyInfo;

public class ReverseJoinCondition extends JoinCondition
{
  public ReverseJoinCondition(TableObjectImpl tableObject,
                              TableObjectImpl childTableObject,
                              IEntityPropertyInfo columnInThisTable,
                              IEntityPropertyInfo columnInOtherTable,
                              boolean isOuter)
  {
    // The superclass stores the child's column as its key property, and getChildProperty returns
    // that value.
    super(tableObject, childTableObject, columnInOtherTable, isOuter);
    _otherTableColumn = childTableObject.getColumn(columnInOtherTable);
    _thisTableColumn = tableObject.getColumn(columnInThisTable);
  }

  public ReverseJoinCondition(TableObjectImpl tableObject,
                              TableObjectImpl childTableObject,
                              IEntityPropertyInfo keyFieldData,
                              boolean isOuter)
  {
    // Defaulting this side to the primary object's id makes the condition read as this table's id
    // equals the given key field of the child.
    this(tableObject, childTableObject,
        Keyable.ID_DYNPROP.get(tableObject.getPrimaryObjectType()),
        keyFieldData,
        isOuter);
  }

  public String getJoinType()
  {
    // Produces "LEFT OUTER JOIN" for an outer join and "INNER JOIN" otherwise.
    return (isOuter() ? "LEFT OUTER" : "INNER") + " JOIN";
  }

  public void appendJoinCondition(StringBuffer sb)
  {
    // Both columns are written with aliases and an "=" between them, with no spaces, so that
    // self-joins on the same base table stay unambiguous.
    _thisTableColumn.appendColumnSQL(true, sb);
    sb.append('=');
    _otherTableColumn.appendColumnSQL(true, sb);
  }

  public Object getKey(Bean fromBean)
  {
    return fromBean.getFieldValue(getParentProperty());
  }

  public Object getChildKey(Bean fromBean)
  {
    return fromBean.getFieldValue(getChildProperty());
  }

  public boolean childBeanMatches(Bean bean, Bean childBean)
  {
    // The parent's key value is compared with the child's key field. A null parent key throws a
    // NullPointerException instead of returning false.
    return getKey(bean).equals(getChildKey(childBean));
  }

  public boolean childBeanMatchesValue(Bean childBean, Object value)
  {
    // The value must be non-null, because equals is called on it.
    return value.equals(getChildKey(childBean));
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if ((o == null) || (getClass() != o.getClass()))
    {
      return false;
    }
    if (!super.equals(o))
    {
      return false;
    }

    final ReverseJoinCondition that = (ReverseJoinCondition) o;

    // The columns are compared only after the superclass fields match.
    return _otherTableColumn.equals(that._otherTableColumn)
        && _thisTableColumn.equals(that._thisTableColumn);
  }

  public int hashCode()
  {
    int result = super.hashCode();
    result = 29 * result + _thisTableColumn.hashCode();
    result = 29 * result + _otherTableColumn.hashCode();
    return result;
  }

  public String toString()
  {
    return "(" + super.toString() + ",outer=" + isOuter() + ")";
  }

  protected IEntityPropertyInfo getParentProperty()
  {
    return _thisTableColumn.getProperty();
  }

  protected IEntityPropertyInfo getChildProperty()
  {
    return getKeyPropertyInfo();
  }

  private TableObjectColumn _thisTableColumn;
  private TableObjectColumn _otherTableColumn;
}
