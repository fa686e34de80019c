/*
 * Table object standing for a subquery joined into an outer query. It takes the subquery's query
 * type, and its primary table object is the subquery's. Every column requested through getColumn
 * or added through onDBColumnAdded is recorded by property name. getAllReferencedColumns then
 * lists what the inline view has to expose.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.TableObjectColumn;

import gw.entity.IQueryColumn;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 *  This class represents an inline query being joined into another query
 */
public class InlineViewTableObjectImpl extends TableObjectImpl
{
  private QueryImpl _inlineViewQuery;
  //all columns that are referenced on this TO
  private Map<String, DBColumnData> _allReferencedColumns = new HashMap<String, DBColumnData>();


  private InlineViewTableObjectImpl()
  {

  }

  protected InlineViewTableObjectImpl createClone()
  {
    return new InlineViewTableObjectImpl();
  }

  public InlineViewTableObjectImpl deepClone(QueryImpl targetQuery)
  {
    InlineViewTableObjectImpl rtnVal = (InlineViewTableObjectImpl) super.deepClone(targetQuery);

    // The inline view query is shared by the original and the clone. The column map is copied, so
    // later additions to either one leave the other unchanged.
    rtnVal._inlineViewQuery = _inlineViewQuery;

    rtnVal._allReferencedColumns = new HashMap<String, DBColumnData>(_allReferencedColumns);

    return rtnVal;

  }

  public InlineViewTableObjectImpl(QueryImpl q, TableObjectImpl parent,
                                   QueryImpl inlineViewQuery)
  {
    super(q, parent, inlineViewQuery.getQueryType());
    _inlineViewQuery = inlineViewQuery;
  }

  public boolean
  isInlineView()
  {
    return true;
  }

  public TableObject getPrimaryTableObject()
  {
    return _inlineViewQuery.getPrimaryTableObject();
  }

  public Collection<DBColumnData> getAllReferencedColumns()
  {
    return _allReferencedColumns.values();
  }

  public TableObjectColumn getColumn(IQueryColumn field)
  {
    DBColumnData dbColumnDataForColumn = super.createDBColumnDataForColumn(field);
    addReferencedColumn(dbColumnDataForColumn);
    // The column is registered before its alias column is returned.
    return dbColumnDataForColumn.getAliasColumn();
  }

  public void onDBColumnAdded(DBColumnData column)
  {
    super.onDBColumnAdded(column);
    addReferencedColumn(column);
  }

  private void addReferencedColumn(DBColumnData column)
  {
    String propertyName = column.getPropertyName();
    // Columns without a property name are not recorded. A later column with the same property name
    // replaces the earlier entry.
    if (propertyName!=null)
      _allReferencedColumns.put(propertyName, column);
  }
}
