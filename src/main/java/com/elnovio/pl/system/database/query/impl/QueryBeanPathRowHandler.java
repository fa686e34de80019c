/*
 * Reads query result rows into Object arrays, one element per requested bean path column. The
 * constructor resolves the property, data type and JDBC type once for each column. readRow then
 * reads each column position through the database support and converts the value to its bean form.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.entity.type2.IArrayAssociationPropertyInfoInternal;
import com.elnovio.commons.system.database.ConstantFunction;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;

import gw.datatype.GWJdbcType;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;
import gw.pl.util.Assert;

import java.sql.ResultSet;
import java.sql.SQLException;

class QueryBeanPathRowHandler extends ResultSetHandler<Object[]>
{
  private IDataType[] _dataTypes;
  private GWJdbcType[] _jdbcTypes;
  private IEntityPropertyInfo[] _properties;

  public QueryBeanPathRowHandler(QueryColumnBeanPath[] fields)
  {
    _dataTypes = new IDataType[fields.length];
    _jdbcTypes = new GWJdbcType[fields.length];
    _properties = new IEntityPropertyInfo[fields.length];

    for (int i = 0; i < fields.length; i++)
    {
      QueryColumnBeanPath column = fields[i];
      IQueryablePropertyInfo queryableProperty = column.getQueryableProperty();
      if (queryableProperty instanceof IArrayAssociationPropertyInfoInternal)
      {
        // Array associations are read through their identity bean path
        column = ((IArrayAssociationPropertyInfoInternal)queryableProperty).getIdentityBeanPath();
      }
      IEntityPropertyInfo field = (IEntityPropertyInfo)column.getQueryableProperty();
      // A missing property is allowed only for a constant function, so Assert.check receives a
      // message only when the field is null for a non-constant column.
      Assert.check((field == null && !(column.getSqlFunction() instanceof ConstantFunction)) ? "Field is null" : null );

      IDataType dataType;
      // A data type supplied by the SQL function takes precedence; otherwise the property's column
      // metadata supplies it, which requires field to be non-null.
      if (column.getSqlFunction() != null && column.getSqlFunction().getDataTypeForColumn() != null)
      {
        dataType = column.getSqlFunction().getDataTypeForColumn();
      }
      else
      {
        DBColumnMetadata dbColumn = DatabaseDependencies.getTableMetadataFactory().getColumn(field);
        dataType = dbColumn.getDataType();
      }

      _properties[i] = field;
      _dataTypes[i] = dataType;
      _jdbcTypes[i] = dataType.asPersistentDataType().getJdbcType();
    }
  }


  @Override
  public void readRow(ResultSet rs) throws SQLException
  {
    Object[] rowValue = new Object[_properties.length];
    for (int i = 0; i < _properties.length; i++)
    {
      // JDBC columns are 1-based, so array slot i reads column i + 1, and the selected columns
      // must follow the same order as fields.
      final Object jdbcValue = DatabaseDependencies.getDatabase().getDBSupport().getObject(rs, i + 1, _jdbcTypes[i]);
      rowValue[i] = _dataTypes[i].asPersistentDataType().jdbcToBean(_properties[i], jdbcValue);
    }

    _results.add(rowValue);
  }
}
