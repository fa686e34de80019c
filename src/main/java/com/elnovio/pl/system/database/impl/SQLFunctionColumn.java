/*
 * Wraps a database column with an SQLFunction so the function controls the column's SQL value
 * expression, data type, bound property and query path. The wrapped column comes from
 * DBColumnData, and equality and hashing add the function to the inherited identity. For functions
 * over several properties, addSelectPathForChildProperties registers each of the function's bean
 * paths as a select path on the parent table object and keeps the returned columns in order.
 * getColumnName(i) then reads the i-th of those columns, so it must run after that registration.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLColumnConverter;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.sql.ValueExpression;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a DBColumn that also has a function applied
 */
public class SQLFunctionColumn extends DBColumnData implements SQLColumnConverter {

  /**
   * Source of the value expression, data type, property and aggregate status. Both the public
   * constructors set it, but the no-argument constructor leaves it null.
   */
  private SQLFunction _function;

  /**
   * One column per bean path of the function, in the function's order. The list is empty until
   * addSelectPathForChildProperties fills it.
   */
  private List<DBColumnData> _dbColumns = new ArrayList<DBColumnData>();

  protected SQLFunctionColumn() {
  }

  public SQLFunctionColumn( SQLFunction function, TableObject tableObject ) {
    super( tableObject );
    _function = function;

  }

  public SQLFunctionColumn( IEntityPropertyInfo column, TableObject tableObject, SQLFunction function ) {
    super( column, tableObject );
    _function = function;
  }

  public boolean isAggregate() {
    // True only when the function is an AggregateFunction.
    return _function != null && _function instanceof AggregateFunction;
  }

  public ValueExpression getValueExpression() {
    return _function.getValueExpression( this );
  }


  public IDataType getDataType() {
    // A function-specific data type, such as the result type of a conversion, takes precedence
    // over the type of the wrapped column.
    if( _function.getDataTypeForColumn() != null ) {
      return _function.getDataTypeForColumn();
    }
    return super.getDataType();
  }


  public boolean isNullable() {
    // The function column reports itself as non-nullable, whatever the wrapped column allows.
    return false;
  }

  public SQLFunction getFunction() {
    return _function;
  }

  public IEntityPropertyInfo getProperty() {
    // The property comes from the leaf of the function's main bean path. It is null when the
    // function is not tied to a persisted path.
    return _function.isAssociatedWithPersistedPath()
      ? (IEntityPropertyInfo)_function.getMainPropertyBeanPath().getLeafProperty()
      :null;
  }

  @Override
  public QueryColumnBeanPath makeQueryPath() {
    return new QueryColumnBeanPath(_function, getProperty());
  }

  public boolean equals( Object o ) {
    if( this == o ) {
      return true;
    }
    if( !( o instanceof SQLFunctionColumn ) ) {
      return false;
    }
    if( !super.equals( o ) ) {
      return false;
    }

    SQLFunctionColumn sqlFunctionColumn = (SQLFunctionColumn) o;

    // Equal only when the inherited column data matches and both functions are equal, with two
    // null functions counting as equal.
    return _function != null
      ? _function.equals( sqlFunctionColumn._function )
      : sqlFunctionColumn._function == null;
  }

  public int hashCode() {
    int result = super.hashCode();
    result = 29 * result + ( _function != null ? _function.hashCode() : 0 );
    return result;
  }

  /**
   * Returns a column name of the property at index in the list of all bean paths for the function.
   * This is to support scalar functions of multiple properties
   */
  public String getColumnName( int propertyPosition ) {
    // Throws IndexOutOfBoundsException when the position is beyond the registered paths, including
    // every position before addSelectPathForChildProperties has run.
    DBColumnData column = _dbColumns.get( propertyPosition );
    return column.getColumnName();
  }

  public void addSelectPathForChildProperties( TableObjectImpl parentTO ) {
    SQLFunction function = getFunction();
    // The list is replaced rather than appended to, so calling this again does not pile up
    // duplicate columns.
    _dbColumns = new ArrayList<DBColumnData>();
    for( QueryColumnBeanPath beanPath : function.getBeanPaths() ) {
      _dbColumns.add( parentTO.getSelectOrderBy().addSelectPath( beanPath, false ) );
    }
  }
}
