/*
 * Links a column of the outer query to an inner table object as an exists-style subquery, with a
 * flag for turning it into NOT IN and a set of subselect options. equals and hashCode use only the
 * inner table object and that flag, so predicates that differ only in their columns or options
 * compare equal. deepClone copies the flag and columns and deep-clones the inner table object
 * against the new parent query.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.TableObjectImpl;

import gw.entity.IEntityPropertyInfo;
import gw.api.database.SubselectOption;
import gw.entity.IQueryColumn;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public class TableObjectExistsSubqueryPredicate extends Predicate implements SubqueryPredicate
{
  private TableObjectImpl _innerTO;
  private boolean _convertToNotIn;
  private IQueryColumn _ourColumn;
  private IQueryColumn _innerTOColumn;
  private final Set<SubselectOption> _options;

  public TableObjectExistsSubqueryPredicate(IQueryColumn ourColumn, TableObjectImpl innerTO, IQueryColumn innerTOColumn, boolean convertToNotIn) {
    // Delegates with an empty option set, so getOptions never returns null through this
    // constructor.
    this(ourColumn, innerTO, innerTOColumn, convertToNotIn, EnumSet.noneOf(SubselectOption.class));
  }

  public TableObjectExistsSubqueryPredicate(IQueryColumn ourColumn, TableObjectImpl innerTO, IQueryColumn innerTOColumn, boolean convertToNotIn, Set<SubselectOption> options) {
    // Only the reference is kept, so later changes to the caller's set show up in getOptions.
    _options = options;
    _innerTO = innerTO;
    _convertToNotIn = convertToNotIn;
    _ourColumn = ourColumn;
    _innerTOColumn = innerTOColumn;
  }

  public boolean restrictsOnRetiredField()
  {
    return false;
  }
  public boolean restrictsOnTemporaryBranchField()
  {
    return false;
  }

  /**
   * Returns a new empty set on each call, so this predicate reports no table names to its
   * enclosing query block.
   */
  public Set<String> getExposedTableNamesFromThisQueryBlock()
  {
    return new HashSet<String>();
  }

  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(!(o instanceof TableObjectExistsSubqueryPredicate)) {
      return false;
    }

    final TableObjectExistsSubqueryPredicate tableObjectExistsSubqueryPredicate = (TableObjectExistsSubqueryPredicate)o;

    if(_convertToNotIn != tableObjectExistsSubqueryPredicate._convertToNotIn) {
      return false;
    }
    if(!_innerTO.equals(tableObjectExistsSubqueryPredicate._innerTO)) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    int result;
    result = _innerTO.hashCode();
    // Uses the same two fields as equals, which keeps hashing consistent with equality.
    result = 29 * result + (_convertToNotIn ? 1 : 0);
    return result;
  }

  public Set<SubselectOption> getOptions() {
    return _options;
  }

  public boolean isConvertToNotIn() {
    return _convertToNotIn;
  }

  public TableObjectImpl getInnerTO() {
    return _innerTO;
  }

  public IEntityPropertyInfo getOurColumn() {
    // Yields null when the column is some other kind of IQueryColumn.
    return _ourColumn instanceof IEntityPropertyInfo ? (IEntityPropertyInfo) _ourColumn : null;
  }

  public IEntityPropertyInfo getInnerTOColumn() {
    return _innerTOColumn instanceof IEntityPropertyInfo ? (IEntityPropertyInfo) _innerTOColumn : null;
  }

  public Predicate deepClone(QueryImpl parentQuery) {
    TableObjectExistsSubqueryPredicate thisPred = (TableObjectExistsSubqueryPredicate)super.deepClone(parentQuery);
    thisPred._convertToNotIn = _convertToNotIn;
    // The inner table object is cloned against parentQuery, while both columns stay shared with
    // the original.
    thisPred._innerTO = _innerTO.deepClone(parentQuery);
    thisPred._ourColumn = _ourColumn;
    thisPred._innerTOColumn = _innerTOColumn;
    return thisPred;
  }
}
