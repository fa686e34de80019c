/*
 * Describes an INSERT that takes its rows from a select query. Target table name, target column
 * list and the select are fixed at construction, along with a mayAddInsertHint flag that this
 * class only stores and reports. toString assembles the statement text from these parts, and
 * accept hands the object to a select-query visitor.
 */
package com.elnovio.pl.system.database.sql.impl;

import com.google.common.base.Joiner;
import com.elnovio.pl.system.database.query2.ISelectQueryItemVisitor;
import com.elnovio.pl.system.database.sql.ColumnReference;
import com.elnovio.pl.system.database.sql.InsertBySelectQuery;
import com.elnovio.pl.system.database.sql.SelectQuery;

import java.util.List;

public class InsertBySelectQueryImpl extends AbstractSelectQueryItem implements InsertBySelectQuery
{
  //==========================================================================
  // members
  //==========================================================================
  private final String _tableName;
  private final SelectQuery _selectQuery;
  private final List<ColumnReference> _columns;
  /**
   * Unlike the other fields it is not final, though nothing here changes it after construction.
   */
  private boolean _mayAddInsertHint;


  //==========================================================================
  // constructors
  //==========================================================================

  public InsertBySelectQueryImpl( String tableName,
                                  List<ColumnReference> columns,
                                  SelectQuery selectQuery,
                                  boolean mayAddInsertHint )
  {
    _tableName = tableName;
    _selectQuery = selectQuery;
    _columns = columns;
    _mayAddInsertHint = mayAddInsertHint;
  }


  //==========================================================================
  // public methods
  //==========================================================================

  public boolean isMayAddInsertHint() {
    return _mayAddInsertHint;
  }


  public String getTableName()
  {
    return _tableName;
  }


  public List<ColumnReference> getColumnNames()
  {
    // Returns the ColumnReference list given to the constructor, in its original order and without
    // copying.
    return _columns;
  }

  public SelectQuery getSelectQuery()
  {
    return _selectQuery;
  }


  @Override
  public String toString()
  {
    // Columns are joined with a bare comma and the select text follows the closing parenthesis
    // directly: table T, columns A and B, and select text S give "INSERT INTO T (A,B)S".
    return "INSERT INTO " + _tableName + " (" + Joiner.on( "," ).join( _columns ) + ")" + _selectQuery;
  }

  public void accept( ISelectQueryItemVisitor visitor )
  {
    visitor.visit( this );
  }

}
