package com.elnovio.pl.system.database.parameters;

import gw.api.database.DatabaseParameterSet;
import gw.api.locale.DisplayKey;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.List;

import typekey.UpgradeDBStorageSetType;

/**
 * Implementation of database Parameters Support class for the H2 database.
 */
public class H2DatabaseParametersSupport extends AbstractDatabaseParametersSupport {
  /**
   * Resolved once when the instance is created and used below as the localized name of the
   * settings set.
   */
  private final String H2_Database_Settings = DisplayKey.get("Java.DatabaseParameters.H2DatabaseSettings");

  @Override
  public boolean supportsDatabaseStorageInfo() {
    return true;
  }

  @Override
  public boolean supportsEstimatingCompressionSettings() {
    return false;
  }

  @Override
  public String[] getAvailableCompressionLevels(DatabaseStorageHelper helper) {
    return new String[]{"NONE"};
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseParameterSetsCore() {
    // The context is created before any set is built, so every set that runs a query does so under
    // this context. The query summary sets are added last, after all of those queries.
    createContext();

    ArrayList<DatabaseParameterSet> setList = new ArrayList<>();
    getCommonDBParameterSets(setList);

    //add tablespace mapping only if it has any values
    DatabaseParameterSet tablespaceMappingsParameterSet = getDatabaseTablespaceMappings();
    // An empty mapping (no value rows) is left out of the report rather than shown as an empty
    // section.
    if(tablespaceMappingsParameterSet.getAttributeValues().length > 0) {
    	setList.add(tablespaceMappingsParameterSet);
    }
    setList.add(getH2DatabaseSettings());
    setList.add(getSummaryOfQueriesExecutedToBuildDownload());
    setList.add(getQueriesExecutedToBuildDownload());

    return setList;
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseStorageSetsCore(DatabaseStorageHelper databaseStorageHelper) {
    createContext();

    ArrayList<DatabaseParameterSet> dpsList = new ArrayList<>();
    // This set holds one fixed row, not measured space.
    dpsList.add(getSpaceUsed());
    dpsList.add(getSummaryOfQueriesExecutedToBuildDownload());
    dpsList.add(getQueriesExecutedToBuildDownload());

    return dpsList;
  }

  /**
   * return space information to show in Database storage space section
   * TODO: Implement this method as currently H2 doesn't provide much useful information
   *      this dummy value is inserted to avoid show "each section on database storage page" does not support trace upload
   */
 @SuppressWarnings("unused")
 private DatabaseParameterSet getSpaceUsed() {
   String[] dbSpaceCols = { DisplayKey.get("Java.DatabaseStorage.DatabaseName")};
   DatabaseParameterSet dbSpaceSet = new DatabaseParameterSet(dbSpaceCols);
   dbSpaceSet.setName(DisplayKey.get("Java.DatabaseStorage.DatabaseSpace"));
   dbSpaceSet.setClasses(new GWJdbcType[] {
       GWJdbcType.VARCHAR
   });
   dbSpaceSet.setKeyColumns(new int[0]);
   dbSpaceSet.setCompareColumns(null);
   dbSpaceSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERDATABASE.get());
   /**
    * Dummy value inserted currently to avoid show "each section on database storage page"
    */
   final Object[] values = { "123"};
   // Placeholder row, so the storage page shows this section rather than an empty one.
   dbSpaceSet.add(values);
   return dbSpaceSet;
 }

  /**
   * Collects all DB settings/variables set in H2 databases.
   * H2 command to find all these properties/variables for which information would be collected.
   *    SELECT * FROM INFORMATION_SCHEMA.SETTINGS
   */
  @SuppressWarnings("unused")
  private DatabaseParameterSet getH2DatabaseSettings() {
    // The names and types arrays are matched by position to the result columns of SELECT *.
    DatabaseParameterSet h2DbSettingSet = getDatabaseParameterSet(new String[] { "name", "value" },
            new GWJdbcType[] { GWJdbcType.VARCHAR, GWJdbcType.VARCHAR},
            "SELECT * FROM INFORMATION_SCHEMA.SETTINGS", false, null, null, "H2 Database Settings");
    // The set is renamed with the localized text looked up at construction.
    h2DbSettingSet.setName(H2_Database_Settings);
    return h2DbSettingSet;
  }

  @Override
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper) {
    // The upgrade path reuses the regular storage sets. The helper is passed as null, and the H2
    // core method never reads it.
    return getDatabaseStorageSets(null);
  }

  @Override
  public String getReportTitlePrefix() {
    return "H2";
  }
}
