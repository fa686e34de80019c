/*
 * Loads the typecode-to-ID pairs of a typelist from its database table into a new TypeKeyIDMap.
 * Returns null when there is no catalog support or the table is missing.
 */
package com.elnovio.pl.system.database.typelist;

import com.elnovio.pl.system.database.DBCatalogSupport;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.typelist.TypeKeyIDMap;
import com.elnovio.pl.system.typelist.TypeKeyIDSource;

import gw.datatype.GWJdbcType;
import gw.entity.ITypeList;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Source from database TypeList table.
 */
final class DBTypeKeyIDSource implements TypeKeyIDSource {

  /**
   * Column types in SELECT order, TYPECODE then ID, which the String and Integer casts on each row
   * rely on.
   */
  private static final GWJdbcType[] ROW_TYPES = new GWJdbcType[] { GWJdbcType.VARCHAR, GWJdbcType.INTEGER };

  @Override
  @Nullable
  public TypeKeyIDMap loadTypeKeyIDs(final ITypeList<?> typelist) {
    // first check if such table exists with given name
    final String tableName = SchemaConstants.getConstants().getTypeListTableName(typelist);

    DBCatalogSupport dbCatalogSupport = DatabaseDependencies.getDatabase().getDBCatalogSupport();
    if (dbCatalogSupport == null || !dbCatalogSupport.tableExists(tableName)) {
      // Null means this source has nothing for the typelist; an existing but empty table yields an
      // empty map instead.
      return null;
    }

    // load typecodes and ids from the corresponding table
    final String sqlText = "SELECT TYPECODE, ID FROM " + tableName;
    final List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read(ROW_TYPES, sqlText);
    final TypeKeyIDMap typekeyIDMap = new TypeKeyIDMap();
    for (final Object[] row : rows) {
      typekeyIDMap.add((String) row[0], (Integer) row[1]);
    }
    return typekeyIDMap;
  }
}
