/*
 * Predicate for an EXISTS-style subquery against an inner table object. It links one column of the
 * outer query to a column of the inner table object and carries a convert-to-NOT-IN flag. It has
 * no single column of its own, so it extends Predicate directly. It reports no retired or
 * temporary-branch restriction and no exposed table names. Cloning gives the copy its own inner
 * table object.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.TableObjectImpl;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryColumn;

import java.util.HashSet;
import java.util.Set;

public class TableObjectExistsSubqueryPredicate
  extends Predicate
{
  private TableObjectImpl _innerTO;
  private boolean _convertToNotIn;
  private IQueryColumn _ourColumn;
  private IQueryColumn _innerTOColumn;

  public TableObjectExistsSubqueryPredicate(IQueryColumn ourColumn, TableObjectImpl innerTO, IQueryColumn innerTOColumn, boolean convertToNotIn)
  {
    _innerTO = innerTO;
    _convertToNotIn = convertToNotIn;
    _ourColumn = ourColumn;
    _innerTOColumn = innerTOColumn;
  }

  /**
   * Always false, so a caller checking for retired-field restrictions never counts this predicate
   * as one. The temporary-branch check below works the same way.
   */
  public boolean restrictsOnRetiredField()
  {
    return false;
  }

  public boolean restrictsOnTemporaryBranchField()
  {
    return false;
  }

  /**
   * Returns a new empty set on each call. The inner table object's tables are not reported as
   * exposed from this query block.
   */
  public Set<String> getExposedTableNamesFromThisQueryBlock()
  {
    return new HashSet<String>();
  }

  /**
   * Only the flag and the inner table object are compared; both columns are ignored. Two
   * predicates over equal inner objects but different columns are therefore equal. hashCode mixes
   * the same two fields: with inner hash h and the flag true, the result is 29*h+1.
   */
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof TableObjectExistsSubqueryPredicate))
    {
      return false;
    }

    final TableObjectExistsSubqueryPredicate tableObjectExistsSubqueryPredicate = (TableObjectExistsSubqueryPredicate) o;

    if (_convertToNotIn != tableObjectExistsSubqueryPredicate._convertToNotIn)
    {
      return false;
    }
    if (!_innerTO.equals(tableObjectExistsSubqueryPredicate._innerTO))
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    result = _innerTO.hashCode();
    result = 29 * result + (_convertToNotIn ? 1 : 0);
    return result;
  }

  public boolean isConvertToNotIn()
  {
    return _convertToNotIn;
  }

  public TableObjectImpl getInnerTO()
  {
    return _innerTO;
  }

  /**
   * Returns null when the stored column is not an IEntityPropertyInfo, so callers must handle a
   * null result. getInnerTOColumn does the same for the inner column.
   */
  public IEntityPropertyInfo getOurColumn()
  {
    return _ourColumn instanceof IEntityPropertyInfo ? (IEntityPropertyInfo) _ourColumn : null;
  }

  public IEntityPropertyInfo getInnerTOColumn()
  {
    return _innerTOColumn instanceof IEntityPropertyInfo ? (IEntityPropertyInfo) _innerTOColumn : null;
  }

  public Predicate deepClone(QueryImpl parentQuery)
  {
    // The inner table object is deep-cloned against the new parent query, so the copy no longer
    // shares it with this predicate. Both columns are copied by reference.
    Predicate ret = super.deepClone(parentQuery);
    TableObjectExistsSubqueryPredicate thisPred = (TableObjectExistsSubqueryPredicate) ret;

    thisPred._convertToNotIn = _convertToNotIn;
    thisPred._innerTO = (TableObjectImpl) _innerTO.deepClone(parentQuery);
    thisPred._ourColumn = _ourColumn;
    thisPred._innerTOColumn = _innerTOColumn;
    return ret;
  }
}
