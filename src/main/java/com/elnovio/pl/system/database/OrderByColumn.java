/*
 * Holds a sort column path and a direction (ASCENDING or DESCENDING) for ordering a query. equals
 * and hashCode use both path and direction, but compareTo compares only paths. As a result, two
 * columns that differ only in direction compare as 0 yet are not equal. Because direction takes
 * part in hashCode, flipDirection changes an instance's hash. A column can also carry further
 * columns for display-name sorting; prepareDisplayNameSortColumns turns each into a copy in this
 * column's direction, marked as a display-name sort column.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.util.ArgCheck;

import gw.entity.IEntityPropertyInfo;

/**
 * A column and direction to use when sorting a query.
 */
public class OrderByColumn implements Comparable
{
  public static final int ASCENDING = 0;

  public static final int DESCENDING = 1;

  private final QueryColumnBeanPath _sortColumn;

  /**
   * Not final so that flipDirection can toggle it.
   */
  private int _direction;

  public OrderByColumn(IEntityPropertyInfo sortColumn, int direction)
  {
    this(new QueryColumnBeanPath(sortColumn), direction);
  }

  public OrderByColumn(QueryColumnBeanPath sortColumn, int direction)
  {
    // Each constructor ends here, so a null path is rejected for every form.
    ArgCheck.nonNull(sortColumn, "sortColumn");
    _sortColumn = sortColumn;
    _direction = direction;
  }

  public OrderByColumn(String beanpath, int direction)
  {
    this(new QueryColumnBeanPath(beanpath), direction);
  }

  public QueryColumnBeanPath getSortColumn()
  {
    return _sortColumn;
  }

  public int getDirection()
  {
    return _direction;
  }

  /**
   * Both flags start false; _displayNameSortColumn becomes true only on copies made by
   * prepareDisplayNameSortColumns.
   */
  private boolean _sortedByDisplayName, _displayNameSortColumn;
  private java.util.List<OrderByColumn> _displayNameSortColumns = new java.util.ArrayList<>();
  public boolean isSortedByDisplayName() { return _sortedByDisplayName; }
  public void setSortedByDisplayName(boolean sorted) { _sortedByDisplayName = sorted; }
  public boolean isDisplayNameSortColumn() { return _displayNameSortColumn; }
  public void addDisplayNameSortColumn(OrderByColumn column) { _displayNameSortColumns.add(column); }
  /**
   * Returns the live list, so changes by the caller affect this column.
   */
  public java.util.List<OrderByColumn> getDisplayNameSortColumns() { return _displayNameSortColumns; }
  /** Replaces each added column by a copy in this column's direction, marked as a display-name sort column. */
  public void prepareDisplayNameSortColumns() { _displayNameSortColumns.replaceAll(c -> { OrderByColumn copy = new OrderByColumn(c.getSortColumn(), _direction); copy._displayNameSortColumn = true; return copy; }); }

  public void flipDirection()
  {
    // Any value other than ASCENDING becomes ASCENDING, e.g. 1 becomes 0 and an unexpected 5 also
    // becomes 0.
    _direction = _direction == ASCENDING ? DESCENDING : ASCENDING;
  }

  @Override
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (!(o instanceof OrderByColumn)) return false;

    final OrderByColumn orderByColumn = (OrderByColumn) o;

    if (_direction != orderByColumn._direction) return false;
    if (!_sortColumn.equals(orderByColumn._sortColumn)) return false;

    return true;
  }

  @Override
  public int hashCode()
  {
    int result;
    result = _sortColumn.hashCode();
    // Example: a path hash of 10 with DESCENDING gives 29 * 10 + 1 = 291.
    result = 29 * result + _direction;
    return result;
  }

  @Override
  public String toString()
  {
    // Any direction other than ASCENDING prints as DESC.
    return _sortColumn.getFullPath() + " " + (_direction == ASCENDING ? "ASC" : "DESC");
  }

  public int compareTo(Object o)
  {
    // The cast throws ClassCastException when given anything other than an OrderByColumn.
    return _sortColumn.compareTo(((OrderByColumn) o)._sortColumn);
  }

  public OrderByColumn cloneWithExpressionTransformation(String regex, String replacement)
  {
    // The copy keeps the direction but not the display-name flags or list.
    return new OrderByColumn(_sortColumn.cloneWithExpressionTransformation(regex, replacement), _direction);
  }
}
