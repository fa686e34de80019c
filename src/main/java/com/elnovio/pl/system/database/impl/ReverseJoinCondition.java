/*
 * Builds a join that equates a column of this table with a column of the child table, as a LEFT
 * join when outer and an INNER join otherwise. The same column pair drives in-memory matching: the
 * parent key is the raw value of this table's property, and the child key is the raw value of the
 * key property handed to the superclass. The shorter constructor uses the primary object type's ID
 * as this table's column.
 */
package com.elnovio.pl.system.database.impl;

import com.google.common.collect.Lists;
import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.database.TableObjectColumn;
import com.elnovio.pl.system.database.sql.BooleanExpression;
import com.elnovio.pl.system.database.sql.JoinType;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.Predicates;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.KeyableBean;

import gw.entity.IEntityPropertyInfo;
import gw.pl.persistence.core.Bean;

import java.util.List;

public class ReverseJoinCondition extends JoinCondition {
  ///////////////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////////////

  private TableObjectColumn _thisTableColumn;
  private TableObjectColumn _otherTableColumn;

  public ReverseJoinCondition(TableObjectImpl tableObject, TableObjectImpl childTableObject,
                              IEntityPropertyInfo columnInThisTable, IEntityPropertyInfo columnInOtherTable,
                              boolean isOuter) {
    // The other-table property becomes the superclass key property, which getChildProperty
    // returns.
    super(tableObject, childTableObject, columnInOtherTable, isOuter);
    _otherTableColumn = childTableObject.getColumn(columnInOtherTable);
    _thisTableColumn = tableObject.getColumn(columnInThisTable);
  }

  public ReverseJoinCondition(TableObjectImpl tableObject, TableObjectImpl childTableObject,
                              IEntityPropertyInfo keyFieldData, boolean isOuter) {
    // Joins the parent's ID to the given key field in the child table.
    this(tableObject, childTableObject, KeyableBean.ID_DYNPROP.get(tableObject.getPrimaryObjectType()),
        keyFieldData, isOuter);
  }

  @Override
  public JoinType getJoinType() {
    return isOuter() ? JoinType.LEFT_JOIN : JoinType.INNER_JOIN;
  }

  @Override
  public List<BooleanExpression> getJoinCondition() {
    ValueExpression left = _thisTableColumn.getValueExpression();
    ValueExpression right = _otherTableColumn.getValueExpression();
    // Produces exactly one condition: this column = other column.
    return Lists.newArrayList((BooleanExpression) Predicates.createComparisonPredicate(left, Relop.EQ_RELOP, right));
  }


  ///////////////////////////////////////////////////////////////////////
  // Tracking Methods
  ///////////////////////////////////////////////////////////////////////

  @Override
  public Object getKey(Bean fromBean) {
    return InternalMethods.asBeanInternal(fromBean).getRawFieldValue(getParentProperty());
  }

  @Override
  public Object getChildKey(Bean fromBean) {
    return InternalMethods.asBeanInternal(fromBean).getRawFieldValue(getChildProperty());
  }

  @Override
  public boolean childBeanMatches(Bean bean, Bean childBean) {
    // A null parent key makes equals throw NullPointerException rather than return false.
    return getKey(bean).equals(getChildKey(childBean));
  }

  @Override
  public boolean childBeanMatchesValue(Bean childBean, Object value) {
    // value must be non-null for the same reason.
    return value.equals(getChildKey(childBean));
  }

  ///////////////////////////////////////////////////////////////////////
  // Object Methods
  ///////////////////////////////////////////////////////////////////////

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // Besides superclass equality, both column references must match.
    if (!super.equals(o)) return false;

    ReverseJoinCondition that = (ReverseJoinCondition) o;
    return _otherTableColumn.equals(that._otherTableColumn) && _thisTableColumn.equals(that._thisTableColumn);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Combines the superclass hash with both columns using the same fields as equals, so equal
    // conditions hash alike.
    result = 29 * result + _thisTableColumn.hashCode();
    result = 29 * result + _otherTableColumn.hashCode();
    return result;
  }

  @Override
  public String toString() {
    return "(" + super.toString() + ",outer=" + isOuter() + ")";
  }

  ///////////////////////////////////////////////////////////////////////
  // Helper methods
  ///////////////////////////////////////////////////////////////////////

  @Override
  protected IEntityPropertyInfo getParentProperty() {
    return _thisTableColumn.getProperty();
  }

  @Override
  protected IEntityPropertyInfo getChildProperty() {
    return getKeyPropertyInfo();
  }


}
