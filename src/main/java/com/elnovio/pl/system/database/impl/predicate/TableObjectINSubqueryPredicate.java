/*
 * Holds an IN or NOT IN condition that links a column of the outer table object to a column of a
 * subquery's inner table object, together with subselect options and a flag for turning the
 * predicate into NOT IN. The superclass column is always registered as a prepared parameter.
 * equals and hashCode leave out the outer table object and the options. deepClone rebinds only the
 * inner table object to the new query, so the copy shares the outer table object, the columns and
 * the options with the original.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.TableObjectImpl;

import gw.api.database.SubselectOption;

import java.util.EnumSet;
import java.util.Set;

public class TableObjectINSubqueryPredicate extends AbstractColumnPredicate implements SubqueryPredicate
{
  private final TableObjectImpl _outerTO;
  private final DBColumnData _innerColumn;
  /**
   * Not final because deepClone replaces it with a clone bound to the new query.
   */
  private TableObjectImpl _innerTO;
  private final boolean _in;

  private final boolean _convertToNotIn;

  private final Set<SubselectOption> _options;

  public TableObjectINSubqueryPredicate(TableObjectImpl outerTO, DBColumnData column, DBColumnData innerColumn, TableObjectImpl innerTO, boolean in, boolean convertToNotIn)
  {
    // The shorter constructor passes an empty, modifiable EnumSet as the options.
    this(outerTO, column, innerColumn, innerTO, in, convertToNotIn, EnumSet.noneOf(SubselectOption.class));
  }

  public TableObjectINSubqueryPredicate(TableObjectImpl outerTO, DBColumnData column, DBColumnData innerColumn, TableObjectImpl innerTO, boolean in, boolean convertToNotIn, Set<SubselectOption> options)
  {
    super(column, true);
    // The options set is stored as given, not copied, so later changes by the caller show through
    // getOptions.
    _options = options;
    _outerTO = outerTO;
    _innerColumn = innerColumn;
    _innerTO = innerTO;
    _in = in;
    _convertToNotIn = convertToNotIn;
    // convertToNotIn may be set only for a NOT IN predicate (in false); checked only when
    // assertions are enabled.
    assert !_convertToNotIn || !_in;
  }

  /**
   * Compares superclass state, _in, _convertToNotIn, the inner column and _innerTO; _outerTO is
   * not compared, matching hashCode.
   */
  public boolean equals(Object o) {
    if(this == o) {
      return true;
    }
    if(!(o instanceof TableObjectINSubqueryPredicate)) {
      return false;
    }
    if(!super.equals(o)) {
      return false;
    }

    final TableObjectINSubqueryPredicate tableObjectINSubqueryPredicate = (TableObjectINSubqueryPredicate)o;

    if(_in != tableObjectINSubqueryPredicate._in) {
      return false;
    }
    if(_convertToNotIn != tableObjectINSubqueryPredicate._convertToNotIn) {
      return false;
    }
    // _innerColumn and _innerTO are dereferenced without null checks, so both must be non-null
    // before equals or hashCode is called.
    if(!_innerColumn.equals(tableObjectINSubqueryPredicate._innerColumn)) {
      return false;
    }
    if(!_innerTO.equals(tableObjectINSubqueryPredicate._innerTO)) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    int result;
    result = super.hashCode();
    // The hash covers exactly the fields that equals compares, so equal predicates produce equal
    // hashes.
    result = 29 * result + _innerTO.hashCode();
    result = 29 * result + _innerColumn.hashCode();
    result = 29 * result + (_in ? 1 : 0);
    result = 29 * result + (_convertToNotIn ? 1 : 0);
    return result;
  }

  public boolean isConvertToNotIn() {
    return _convertToNotIn;
  }

  public TableObjectImpl getOuterTO() {
    return _outerTO;
  }

  public TableObjectImpl getInnerTO() {
    return _innerTO;
  }

  public DBColumnData getInnerColumn() {
    return _innerColumn;
  }

  public Set<SubselectOption> getOptions() {
    return _options;
  }

  public boolean isIn() {
    return _in;
  }

  /**
   * Only _innerTO is re-cloned against parentQuery; every other field keeps what super.deepClone
   * produced.
   */
  public Predicate deepClone(QueryImpl parentQuery) {
    TableObjectINSubqueryPredicate predicate = (TableObjectINSubqueryPredicate)super.deepClone(parentQuery);
    // Without this step the copy would keep the original query's inner table object, because
    // clone() copies fields shallowly.
    predicate._innerTO = _innerTO.deepClone(parentQuery);
    return predicate;
  }

}
