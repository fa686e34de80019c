/*
 * Static helpers for a database parameters page. They download a zip of parameter information to
 * the client, list the parameter sets and their names, look up a set by name, and report the
 * collation and database type. Each call resolves the database again through DatabaseDependencies
 * and the class holds no state.
 */
package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.parameters.DatabaseParametersSupport;
import com.elnovio.pl.web.util.WebFileUtil;

import gw.api.database.DatabaseParameterSet;

import java.io.File;
import java.io.IOException;

public class DatabaseParametersHelper {

  private DatabaseParametersHelper() {
  }

  /**
   * Returns silently when the database support reports no parameter support. Otherwise the finally
   * block calls deleteDatabaseParametersInfo on success and also when the download or copy fails,
   * with an IOException rethrown unchecked.
   */
  public static void download() {
    DatabaseParametersSupport databaseParametersSupport = DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport();
    if (!databaseParametersSupport.supportsDatabaseParameters()) {
      return;
    }

    try {
      File zipFile = databaseParametersSupport.downloadDatabaseParametersInfo();
      WebFileUtil.copyFileToClient(zipFile, zipFile.getName(), "application/x-zip-compressed");
    } catch (IOException e) {
      throw new RuntimeException("Could not write file to HTTP response.", e);
    } finally {
      databaseParametersSupport.deleteDatabaseParametersInfo();
    }
  }

  public static DatabaseParameterSet[] getParameters() {
    return DatabaseDependencies.getDatabase().getDBSupport().getDatabaseParametersSupport().getDatabaseParameterSets();
  }

  /**
   * The result has the same length and order as sets, so an empty input gives an empty array.
   */
  public static String[] getParameterSetNames(DatabaseParameterSet[] sets) {
    String[] setNames = new String[sets.length];
    for (int i = 0; i < sets.length; i++) {
      setNames[i] = sets[i].getName();
    }
    return setNames;
  }

  /**
   * Searches linearly and returns the first set whose name matches, so later duplicates are never
   * reached. Returns null when no name matches.
   */
  public static DatabaseParameterSet getSetByName(String setName, DatabaseParameterSet[] sets) {
    for (DatabaseParameterSet set : sets) {
      if (set.getName().equals(setName)) {
        return set;
      }
    }
    return null;
  }

  public static String getDatabaseCollation() {
    return DatabaseDependencies.getDatabase().getDBCatalogSupport().getCollation();
  }

  public static String getDbType() {
    return DatabaseDependencies.getDatabase().getDBType().toString();
  }

}
