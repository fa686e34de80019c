/*
 * Column predicate for "column IN (subquery)" or its NOT IN form. The subquery selects an inner
 * column from an inner table object. It also keeps the outer table object, which equality does not
 * use, and a convert-to-NOT-IN flag that is only valid together with NOT IN.
 */
package com.elnovio.pl.system.database.impl.predicate;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.impl.DBColumnData;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.impl.TableObjectImpl;

public class TableObjectINSubqueryPredicate
  extends AbstractColumnPredicate
{
  private TableObjectImpl _outerTO;
  private TableObjectImpl _innerTO;
  private DBColumnData _innerColumn;
  private boolean _in;
  private boolean _convertToNotIn;

  public TableObjectINSubqueryPredicate(TableObjectImpl outerTO, DBColumnData column, DBColumnData innerColumn, TableObjectImpl innerTO, boolean in, boolean convertToNotIn)
  {
    // Always passes true for the prepared-parameter flag, whatever the caller wants.
    super(column,true);
    _outerTO = outerTO;
    _innerColumn = innerColumn;
    _innerTO = innerTO;
    _in = in;
    _convertToNotIn = convertToNotIn;
    // The check only runs when assertions are enabled. For example, in=true with
    // convertToNotIn=true fails, while in=false allows either value of the flag.
    assert !_convertToNotIn || !_in; // The use of _convertToNotIn=true should only occur with a NOT IN subquery
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof TableObjectINSubqueryPredicate))
    {
      return false;
    }
    // The superclass check compares the outer column first, so the inner fields are only compared
    // for predicates on the same column.
    if (!super.equals(o))
    {
      return false;
    }

    final TableObjectINSubqueryPredicate tableObjectINSubqueryPredicate = (TableObjectINSubqueryPredicate) o;

    // Equality and hash ignore _outerTO. They compare the column, the inner column, the
    // inner table object, the IN/NOT IN sense and the flag.
    if (_in != tableObjectINSubqueryPredicate._in)
    {
      return false;
    }
    if (_convertToNotIn != tableObjectINSubqueryPredicate._convertToNotIn)
    {
      return false;
    }
    if (!_innerColumn.equals(tableObjectINSubqueryPredicate._innerColumn))
    {
      return false;
    }
    if (!_innerTO.equals(tableObjectINSubqueryPredicate._innerTO))
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    int result;
    // Starts from the column's hash and folds in the inner table object, inner column and both
    // flags, each step multiplying by 29. These are the same fields equals compares, so equal
    // predicates hash alike.
    result = super.hashCode();
    result = 29 * result + _innerTO.hashCode();
    result = 29 * result + _innerColumn.hashCode();
    result = 29 * result + (_in ? 1 : 0);
    result = 29 * result + (_convertToNotIn ? 1 : 0);
    return result;
  }

  public boolean isConvertToNotIn()
  {
    return _convertToNotIn;
  }

  public TableObjectImpl getOuterTO()
  {
    return _outerTO;
  }

  public TableObject getInnerTO()
  {
    return _innerTO;
  }

  public DBColumnData getInnerColumn()
  {
    return _innerColumn;
  }

  public boolean isIn()
  {
    return _in;
  }

  public Predicate deepClone(QueryImpl parentQuery)
  {
    // Only the inner table object is replaced, by a deep clone bound to parentQuery. Every other
    // field is left as the superclass clone set it.
    TableObjectINSubqueryPredicate ret = (TableObjectINSubqueryPredicate) super.deepClone(parentQuery);

    // Clone inner table object
    ret._innerTO = (TableObjectImpl) _innerTO.deepClone(parentQuery);
    return ret;
  }
}
