/*
 * Base class for predicates that restrict a single database column. It holds that column and a
 * flag telling whether the value is passed as a prepared parameter. Subclasses build their
 * equality on the column check made here.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.effdate.EffDatedBranch;
import com.elnovio.pl.system.database.impl.DBColumnData;

import java.util.HashSet;
import java.util.Set;

public abstract class AbstractColumnPredicate
  extends Predicate
{
  DBColumnData _column;
  boolean _isPreparedParameter;

  AbstractColumnPredicate(DBColumnData column, boolean isPreparedParameter)
  {
    _column = column;
    _isPreparedParameter = isPreparedParameter;
  }

  /**
   * Only editable columns can match. The column's property name is compared, ignoring case, with
   * the name of the retired property on the type that owns the column.
   */
  public boolean restrictsOnRetiredField()
  {
    return _column.isEditable()
        && _column.getPropertyName().equalsIgnoreCase(EditableRetireable.RETIRED_DYNPROP.get(_column.getProperty().getOwnersType()).getName());
  }

  /**
   * Works the same way as the retired-field check, but tests against the temporary-branch property
   * of the owning type.
   */
  public boolean restrictsOnTemporaryBranchField()
  {
    return _column.isEditable()
        && _column.getPropertyName().equalsIgnoreCase(EffDatedBranch.TEMPORARY_BRANCH_DYNPROP.get(_column.getProperty().getOwnersType()).getName());
  }

  public DBColumnData getColumn()
  {
    return _column;
  }

  public Set<String> getExposedTableNamesFromThisQueryBlock()
  {
    // A new single-element set is built on each call, so callers can add to it without affecting
    // the predicate.
    Set<String> ret = new HashSet<String>();
    ret.add(_column.getExposedTableName());
    return ret;
  }

  /**
   * Equality depends only on the column, and hashCode uses the column's hash to match. Subclasses
   * call this first and then compare their own fields.
   */
  public boolean equals(Object o)
  {
    if (this == o)
    { 
      return true;
    }
    if (!(o instanceof AbstractColumnPredicate))
    { 
      return false;
    }

    final AbstractColumnPredicate abstractColumnPredicate = (AbstractColumnPredicate) o;

    if (!_column.equals(abstractColumnPredicate._column))
    { 
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    return _column.hashCode();
  }

  public boolean isPreparedParameter()
  {
    return _isPreparedParameter;
  }

}
