/*
 * Renders a select column whose value comes from the SQL function on its bean path. A constant
 * function becomes a string literal of the path text. Any other function builds its value
 * expression by calling back into this object as an SQLColumnConverter, which answers column-name
 * lookups from the wrapped SQLFunctionColumn.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.AggregateFunction;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLColumnConverter;
import com.elnovio.commons.system.database.SQLFunction;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.database.sql.DerivedColumn;
import com.elnovio.pl.system.database.sql.SelectExpression;
import com.elnovio.pl.system.database.sql.ValueExpression;
import com.elnovio.pl.system.database.sql.builder.FieldExpressions;
import com.elnovio.pl.system.database.sql.builder.LiteralValues;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

/**
 * SelectColumn subclass representing a SQL function applied to a database column
 */
public class FunctionSelectColumn extends SelectColumn implements SQLColumnConverter
{
  /**
   * Column-name lookups made by the function's expression builder are delegated to this object.
   */
  private SQLFunctionColumn _column;

  public FunctionSelectColumn( QueryColumnBeanPath path, TableObject base, SQLFunctionColumn column )
  {
    super( path, base );
    _column = column;
  }

  @Override
  public boolean isAggregate()
  {
    // A column is aggregate only when its path's function is an AggregateFunction, whatever column
    // it is applied to.
    return _path.getSqlFunction() instanceof AggregateFunction;
  }

  @Override
  public SelectExpression getSelectExpression( boolean includeAlias, boolean inOrderBy )
  {
    DerivedColumn expression;
    // A constant function emits the path text without the function as a string literal, and it
    // never has an alias, whatever includeAlias says.
    if( _path.getSqlFunction() instanceof ConstantFunction ) {
      expression = FieldExpressions.createDerivedColumn( LiteralValues.createStringLiteralValue( _path.getPathWithoutFunction() ), null );
    }
    else {
      ValueExpression valueExpression = _path.getSqlFunction().getValueExpression( this );
      // An alias is attached only when one is set and includeAlias is true.
      String alias = getAlias() == null || !includeAlias ? null : getAlias();
      expression = FieldExpressions.createDerivedColumn( valueExpression, alias );
    }
    return expression;
  }

  public SQLFunction getFunction()
  {
    return _path.getSqlFunction();
  }

  @Override
  public IDataType getDataType()
  {
    // The type comes from the function, not from the underlying column, because the function's
    // result type can differ from the column's type.
    return _path.getSqlFunction().getDataTypeForColumn();
  }

  @Override
  public String getColumnName( IEntityPropertyInfo prop )
  {
    return _column.getColumnName( prop );
  }

  @Override
  public String getColumnName( int n )
  {
    return _column.getColumnName( n );
  }
}
