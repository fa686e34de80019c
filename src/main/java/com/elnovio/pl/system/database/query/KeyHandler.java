/*
 * Turns each result row's first column into a value of the entity type's ID property, converting
 * it from its JDBC form to its bean form and collecting it.
 */
package com.elnovio.pl.system.database.query;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.ResultSetHandler;

import gw.datatype.DataTypes;
import gw.datatype.IDataType;
import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * KeyHandler is a ResultSetHandler that reads a singular ID column.
 */
public class KeyHandler extends ResultSetHandler<Object> {
  private final IEntityType _type;

  public KeyHandler(IEntityType type) {
    _type = type;
  }

  public void readRow(ResultSet rs) throws SQLException {
    IEntityPropertyInfo idProperty = _type.getIDProperty();
    IDataType dataType = DataTypes.get(idProperty);
    // Reads column 1 whatever its name, so the query must select the ID first; the JDBC type comes
    // from the ID property's persistent data type.
    Object jdbcValue = DatabaseDependencies.getDatabase().getDBSupport().getObject(rs, 1, dataType.asPersistentDataType().getJdbcType());
    _results.add(dataType.asPersistentDataType().jdbcToBean(idProperty, jdbcValue));
  }

}
