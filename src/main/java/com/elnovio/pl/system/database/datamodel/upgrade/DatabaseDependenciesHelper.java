/*
 * Instance wrappers over static DatabaseDependencies lookups. The data model's typelist and
 * ordinary tables are returned as fixed-size lists backed by the arrays, via Arrays.asList. The
 * orphaned-typecode reference count runs the builder's SQL as a single integer select.
 */
package com.elnovio.pl.system.database.datamodel.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;

import java.util.Arrays;
import java.util.List;

class DatabaseDependenciesHelper {
  // values from DataModel
  public List<DBTypeListTable> getDbTypeListTables() {
    return Arrays.asList(DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTables());
  }

  // values from DataModel
  public List<DBTable> getDBTables() {
    return Arrays.asList(DatabaseDependencies.getDatabase().getDataModel().getDBTables());
  }

  public int getNumberOfReferencesToOrphanedTypeCodes( OrphanedTypeCodesSqlBuilder sqlBuilder ) {
    // The SQL comes entirely from the builder; this method only runs it and returns the integer.
    return DatabaseDependencies.getDatabaseAccessor().selectInteger( sqlBuilder.buildNumberOfReferencesToOrphanedTypeCodesSQL() );
  }
}
