/*
 * Turns each JDBC result row into an Object[] of bean values, with one slot per query column in
 * the order given. The constructor works out three things for each column: the entity property,
 * the data type and the JDBC type. The data type comes from the column's SQL function if that
 * function supplies one, and otherwise from table metadata. readRow then reads each column with
 * its JDBC type, converts it through the data type and adds the array to the inherited results.
 */
package com.elnovio.pl.system.database.query.impl;

import com.elnovio.commons.entity.type2.ArrayAssociationPropertyInfo;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;
import com.elnovio.pl.system.database.metadata.DBColumnMetadata;
import com.elnovio.util.Assert;

import gw.datatype.IDataType;
import gw.datatype.JdbcType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IQueryablePropertyInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads result rows into arrays of property values
 */
class QueryBeanPathRowHandler extends ResultSetHandler<Object[]> {

  private IDataType[] _dataTypes;
  private JdbcType[] _jdbcTypes;
  private IEntityPropertyInfo[] _properties;

  public QueryBeanPathRowHandler(QueryColumnBeanPath[] fields) {
    _dataTypes = new IDataType[fields.length];
    _jdbcTypes = new JdbcType[fields.length];
    _properties = new IEntityPropertyInfo[fields.length];
    for (int i = 0; i < fields.length; i++) {
      QueryColumnBeanPath column = fields[i];
      IQueryablePropertyInfo queryableProperty = column.getQueryableProperty();
      // For array association columns, the property and type are resolved from the identity bean
      // path instead.
      if (queryableProperty instanceof ArrayAssociationPropertyInfo) {
        column = ((ArrayAssociationPropertyInfo) queryableProperty).getIdentityBeanPath();
      }
      IEntityPropertyInfo field = (IEntityPropertyInfo) column.getLeafProperty();
      Assert.check(field == null ? "Field is null" : null);
      IDataType dataType;
      // A function-supplied data type overrides the stored column's type.
      if (column.getSqlFunction() != null && column.getSqlFunction().getDataTypeForColumn() != null) {
        dataType = column.getSqlFunction().getDataTypeForColumn();
      } else {
        DBColumnMetadata dbColumn = DatabaseDependencies.getTableMetadataFactory().getColumn(field);
        dataType = dbColumn.getDataType();
      }
      _properties[i] = field;
      _dataTypes[i] = dataType;
      _jdbcTypes[i] = dataType.asPersistentDataType().getJdbcType();
    }
  }

  @Override
  public void readRow(ResultSet rs) throws SQLException {
    Object[] rowValue = new Object[_properties.length];
    for (int i = 0; i < _properties.length; i++) {
      // JDBC columns are 1-based, so slot 0 reads column 1; the select list must follow the fields
      // order.
      Object jdbcValue = DatabaseDependencies.getDatabase().getDBSupport().getObject(rs, i + 1, _jdbcTypes[i]);
      rowValue[i] = _dataTypes[i].asPersistentDataType().jdbcToBean(_properties[i], jdbcValue);
    }
    _results.add(rowValue);
  }

}
