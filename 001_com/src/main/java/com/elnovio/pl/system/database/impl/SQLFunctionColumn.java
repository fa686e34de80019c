/*
 * Represents a select-list column computed by an SQLFunction, whose SQL text, data type and
 * aggregate flag all come from the function. The column reports itself as never nullable.
 * addSelectPathForChildProperties registers each function argument as a select path on the parent
 * table object and keeps the resulting columns. getColumnName(int) looks those columns up by
 * position, so it finds nothing until addSelectPathForChildProperties has run.
 */
package com.elnovio.pl.system.database.impl;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.commons.system.database.SQLColumnConverter;
import com.elnovio.commons.system.database.SQLFunction;

import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;

import java.util.ArrayList;
import java.util.List;

public class SQLFunctionColumn
    extends DBColumnData
    implements SQLColumnConverter
{
  protected SQLFunctionColumn()
  {
  }

  public SQLFunctionColumn(final SQLFunction function, TableAliasProvider suffix)
  {
    super(suffix);
    // _function is assigned before super.init is called explicitly, because the init override
    // below is empty.
    _function = function;
    super.init(suffix);
  }

  public SQLFunctionColumn(final IEntityPropertyInfo column, TableAliasProvider suffix, final SQLFunction function)
  {
    super(column, suffix);
    _function = function;
    super.init(suffix);
  }

  /**
   * Left empty, so only the explicit super.init calls in the constructors do any initialisation.
   */
  protected void init(TableAliasProvider tableSuffix)
  {
  }

  public boolean isAggregate()
  {
    // A null function counts as not aggregate, whereas appendColumnSQL and getDataType use
    // _function without a null check.
    return _function != null && _function.isAggregate();
  }

  public void appendColumnSQL(boolean useAlias, StringBuffer sb)
  {
    sb.append(_function.getSQL(this, useAlias));
  }

  public IDataType getDataType()
  {
    // The function's own type wins when it has one; otherwise the type comes from the underlying
    // property via the superclass.
    if (_function.getDataTypeForColumn() != null)
    {
      return _function.getDataTypeForColumn();
    }

    return super.getDataType();
  }

  public boolean isNullable()
  {
    // Will never be nullable, no matter what the underlying columns that
    // this maps to may be.
    return false;
  }

  public SQLFunction getFunction()
  {
    return _function;
  }

  public IEntityPropertyInfo getProperty()
  {
    final List properties = _function.getProperties();
    // Returns the first function argument, or null when the function has no arguments.
    return !properties.isEmpty() ? (IEntityPropertyInfo) properties.get(0) : null;
  }

  public QueryColumnBeanPath makeQueryPath()
  {
    return new QueryColumnBeanPath(_function, getProperty());
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (!(o instanceof SQLFunctionColumn))
    {
      return false;
    }
    if (!super.equals(o))
    {
      return false;
    }

    final SQLFunctionColumn sqlFunctionColumn = (SQLFunctionColumn) o;

    // The columns are equal when their functions are equal or when both are null.
    return _function != null ? _function.equals(sqlFunctionColumn._function) : sqlFunctionColumn._function == null;

  }

  public int hashCode()
  {
    int result = super.hashCode();
    result = 29 * result + (_function != null ? _function.hashCode() : 0);
    return result;
  }

  public String getColumnName(IEntityPropertyInfo property, boolean includeAlias)
  {
    StringBuffer sb = new StringBuffer();
    appendSQLForColumn(property, includeAlias, sb);
    return sb.toString();
  }


  public String getColumnName(final int propertyPosition)
  {
    // The index is the argument's position in function.getProperties(); an index outside the list
    // throws IndexOutOfBoundsException.
    final DBColumnData column = _dbColumns.get(propertyPosition);
    return column.getColumnName();
  }

  public void addSelectPathForChildProperties(final TableObjectImpl parentTO)
  {
    final SQLFunction function = getFunction();
    // The list is rebuilt on every call, so repeated calls replace the columns instead of adding
    // more.
    _dbColumns = new ArrayList<DBColumnData>();
    for (final Object property : function.getProperties())
    {
      final QueryColumnBeanPath beanPath;
      // An argument can be an entity property or a String path; either way it becomes a bean path
      // on the parent table object.
      if (property instanceof IEntityPropertyInfo)
      {
        final IEntityPropertyInfo info = (IEntityPropertyInfo) property;
        beanPath = new QueryColumnBeanPath(info);
      }
      else
      {
        beanPath = new QueryColumnBeanPath((String) property);
      }
      _dbColumns.add(parentTO.addSelectPath(beanPath, false));
    }
  }

  private SQLFunction _function;
  private List<DBColumnData> _dbColumns = new ArrayList<DBColumnData>();
}
