package gw.api.database;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SortColumn;

import gw.api.filters.IQueryFilter;
import gw.entity.IColumnPropertyInfo;
import gw.lang.PublishInGosu;

/**
 * The result of a query: the rows it returns, iterated lazily, with their count, sort order and
 * filters.
 *
 * @param <QT> the type queried
 * @param <RT> the type of the rows returned (the queried type itself, or query rows for a select)
 */
@PublishInGosu
public interface IQueryResult<QT, RT> extends Iterable<RT> {

  public IQueryResult<QT, RT> orderBy(IQuerySelectColumn column);

  public IQueryResult<QT, RT> orderByDescending(IQuerySelectColumn column);

  public IQueryResult<QT, RT> thenBy(IQuerySelectColumn column);

  public IQueryResult<QT, RT> thenByDescending(IQuerySelectColumn column);

  public IQueryResult<QT, RT> orderBy(QueryColumnBeanPath column);

  public IQueryResult<QT, RT> orderByDescending(QueryColumnBeanPath column);

  public IQueryResult<QT, RT> thenBy(QueryColumnBeanPath column);

  public IQueryResult<QT, RT> thenByDescending(QueryColumnBeanPath column);

  public default IQueryResult<QT, RT> orderBy(IColumnPropertyInfo column) {
    return orderBy(QuerySelectColumns.path(column));
  }

  public default IQueryResult<QT, RT> orderByDescending(IColumnPropertyInfo column) {
    return orderByDescending(QuerySelectColumns.path(column));
  }

  public default IQueryResult<QT, RT> thenBy(IColumnPropertyInfo column) {
    return thenBy(QuerySelectColumns.path(column));
  }

  public default IQueryResult<QT, RT> thenByDescending(IColumnPropertyInfo column) {
    return thenByDescending(QuerySelectColumns.path(column));
  }

  public SortColumn addAscendingSortColumn(String strColumnPath);

  public SortColumn addDescendingSortColumn(String strColumnPath);

  public void clearSortColumns();

  public int getCount();

  /**
   * Iterates the rows from the given zero-based row on.
   */
  public java.util.Iterator<RT> iterator(int startRow);

  /**
   * The count, counting no further than the given limit.
   */
  public int getCountLimitedBy(int limit);

  public void setPageSize(int iRows);

  /**
   * Whether the rows returned were cut off at the configured maximum.
   */
  public boolean isCapped();

  /**
   * Adds a filter kept by clearNonPersistentFilters.
   */
  public void addPersistentFilter(IQueryFilter filter);

  public void addFilter(IQueryFilter filter);

  public void clearFilters();

  public void clearNonPersistentFilters();

  public boolean isEmpty();

  /**
   * The first row, or null if there is none.
   */
  public RT getFirstResult();

  /**
   * The only row, or null if there is none.
   *
   * @throws MultipleMatchesException if there is more than one
   */
  public RT getAtMostOneRow() throws MultipleMatchesException;
}
