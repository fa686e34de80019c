/*
 * Builds the tables of H2 database details shown in parameter and storage reports, each as a
 * DatabaseParameterSet. Both core builders call createContext() first and then append sets in a
 * fixed order. The parameter list takes the common sets, the tablespace mappings when present and
 * the H2 settings query. Both lists end with the summary and the full list of queries executed to
 * build the download. The upgrade path reuses the storage list, compression estimation is reported
 * as unsupported, and NONE is the only compression level offered.
 */
package com.elnovio.pl.system.database.support;

import com.elnovio.pl.system.database.parameters.AbstractDatabaseParametersSupport;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import typekey.UpgradeDBStorageSetType;

import gw.api.database.DatabaseParameterSet;
import gw.api.tools.DatabaseStorageHelper;
import gw.datatype.GWJdbcType;

import java.util.ArrayList;
import java.util.List;

public class H2DatabaseParametersSupport extends AbstractDatabaseParametersSupport
{
  /**
   * Localized once per instance when the object is created, then used as the visible name of the
   * settings set.
   */
  private final String H2_Database_Settings =  PLDisplayKeys.Java_DatabaseParameters_H2DatabaseSettings.localize();
  @Override
  public boolean supportsDatabaseStorageInfo()
  {
    return true;
  }

  @Override
  public boolean supportsEstimatingCompressionSettings()
  {
    return false;
  }

  @Override
  public String[] getAvailableCompressionLevels(DatabaseStorageHelper helper)
  {
    return new String[]{"NONE"};
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseParameterSetsCore()
  {
    // Called before any set is built, as in getDatabaseStorageSetsCore.
    createContext();
    ArrayList<DatabaseParameterSet> setList = new ArrayList<DatabaseParameterSet>();

    getCommonDBParameterSets(setList);

    DatabaseParameterSet tablespaceMappingsParameterSet = getDatabaseTablespaceMappings();
    // The tablespace set is included only when it holds at least one value row; an empty mapping
    // leaves it out of the report.
    if (tablespaceMappingsParameterSet.getAttributeValues().length > 0)
    {
      setList.add(tablespaceMappingsParameterSet);
    }
    setList.add(getH2DatabaseSettings());

    setList.add(getSummaryOfQueriesExecutedToBuildDownload());

    setList.add(getQueriesExecutedToBuildDownload());

    return setList;
  }

  @Override
  protected List<DatabaseParameterSet> getDatabaseStorageSetsCore(DatabaseStorageHelper databaseStorageHelper)
  {
    createContext();
    ArrayList<DatabaseParameterSet> dpsList = new ArrayList<DatabaseParameterSet>();

    dpsList.add(getSpaceUsed());

    dpsList.add(getSummaryOfQueriesExecutedToBuildDownload());

    dpsList.add(getQueriesExecutedToBuildDownload());
    return dpsList;
  }

  private DatabaseParameterSet getSpaceUsed()
  {
    String[] dbSpaceCols = {PLDisplayKeys.Java_DatabaseStorage_DatabaseName.localize()};
    // A one-column, one-row VARCHAR set with no key columns.
    DatabaseParameterSet dbSpaceSet = new DatabaseParameterSet(dbSpaceCols);
    dbSpaceSet.setName(PLDisplayKeys.Java_DatabaseStorage_DatabaseSpace.localize());
    dbSpaceSet.setClasses(new GWJdbcType[]{GWJdbcType.VARCHAR});
    dbSpaceSet.setKeyColumns(new int[0]);
    /* no use for compare columns at present */
    dbSpaceSet.setCompareColumns(null);
    dbSpaceSet.setStorageSetType(UpgradeDBStorageSetType.TC_SQLSERVERDATABASE.get());
    Object[] values;
    values = new Object[1];
    values[0] = "123";
    dbSpaceSet.add(values);
    return dbSpaceSet;
  }

  private DatabaseParameterSet getH2DatabaseSettings()
  {
    String[] names = {"name", "value"};
    GWJdbcType[] types = {GWJdbcType.VARCHAR, GWJdbcType.VARCHAR};
    // Each row of INFORMATION_SCHEMA.SETTINGS becomes a name/value pair of VARCHAR columns; the
    // name passed here is then set again to the localized one.
    DatabaseParameterSet h2DbSettingSet = getDatabaseParameterSet(names, types, "SELECT * FROM INFORMATION_SCHEMA.SETTINGS",false,null, null, "H2 Database Settings");
    h2DbSettingSet.setName(H2_Database_Settings);
    return h2DbSettingSet;
  }

  @Override
  public DatabaseParameterSet[] getDatabaseStorageSetsForUpgrade(DatabaseStorageHelper databaseStorageHelper)
  {
    // Passes a null helper, which getDatabaseStorageSetsCore here never reads.
    return getDatabaseStorageSets(null);
  }

  @Override
  public String getReportTitlePrefix()
  {
    return "H2";
  }
}
