/*
 * Holds the state for one analysis over a range of AWR snapshots. The constructor records the
 * begin and end snapshots, builds the database schema, and walks the available snapshots in ID
 * order to collect those up to the end snapshot, adding placeholders and errors for missing IDs.
 * Subclasses then call buildTableAndIndexMaps, which fills the index and table lookup maps from
 * the schema's tables, indexes and primary keys. It then queries user_mviews and the user index
 * views for materialized views and their indexes, adds them to the same maps, and attaches every
 * view to each instance of the cluster. The getters hand out the live maps and sets, so all
 * callers share this state. The all-names sets stay null until buildTableAndIndexMaps or a setter
 * runs.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.commons.collections.NameValuePair;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSInstrumentationError;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleInstrumentationContextBase;
import com.elnovio.pl.system.database.oracleinstrumentation.ASHHelper;
import com.elnovio.pl.system.database.oracleinstrumentation.AWRSnapshot;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.ObjectTypeAndName;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexKeyColumnImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.database.DatabaseSnapshotInfo;
import gw.datatype.GWJdbcType;
import gw.util.CiHashMap;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class AWRContextBase
    extends OracleInstrumentationContextBase
{
  /**
   * Upper-cased index name to owning table (or materialized view) name; filled by
   * buildTableAndIndexMaps and buildMaterializedViewObjects.
   */
  private Map<String, String> _indexNameToTableNameMap = new CiHashMap<String, String>();
  /**
   * Index name to a display string of the form TABLE.INDEX followed by the key column display
   * string, used to label indexes in output.
   */
  private Map<String, String> _indexNameToDisplayStringMap = new CiHashMap<String, String>();
  private Map<String, Set<String>> _tableNameToIndexNamesMap = new CiHashMap<String, Set<String>>();
  /**
   * Table name, then column name, to the sorted display strings of every index that has that
   * column as a key column.
   */
  private Map<String, Map<String, Set<String>>> _tableNameToColumnNameToContainingIndexDisplayStringsMap = new CiHashMap<String, Map<String, Set<String>>>();
  /**
   * These three sets stay null until buildTableAndIndexMaps (or the setters) assign them, so
   * callers reading them earlier get null.
   */
  private Set<String> _allTableNames = null;
  private Set<String> _allIndexNames = null;
  private Set<String> _allMViewIndexNames = null;
  private Map<String, OracleMViewImpl> _mViewsByName = new CiHashMap<String, OracleMViewImpl>();
  private Map<String, OracleMViewIndexImpl> _mViewsIndexesByName = new CiHashMap<String, OracleMViewIndexImpl>();
  private DatabaseSchema _databaseSchema = null;
  private DatabaseSnapshotInfo _beginSnap;
  private DatabaseSnapshotInfo _endSnap;
  /**
   * Kept in the caller's order, unsorted; getDatabaseSnapshotInfosInRange and
   * getSurroundingInterval stop at the first match, so they expect the newest snapshots first.
   */
  private DatabaseSnapshotInfo[] _awrInfos;
  /**
   * TreeMap, so iteration runs in ascending snapshot ID.
   */
  private Map<Integer, AWRSnapshot> _snapshotsByID = new TreeMap<Integer, AWRSnapshot>();
  protected BigDecimal _ashDiskFilterRatio;
  private Map<BigDecimal, ObjectTypeAndName> _objectsByID = new HashMap<BigDecimal, ObjectTypeAndName>();

  public AWRContextBase(DatabaseSnapshotInfo beginSnap, DatabaseSnapshotInfo endSnap, DatabaseSnapshotInfo[] availableSnaps, boolean probeV$Tables, String targetDirectory, int maxRowsForIDQueries)
  {
    // Only the snapshot IDs go to the base class; the full snapshot objects are kept here for
    // their times.
    super(beginSnap.getId(), endSnap.getId(), probeV$Tables, targetDirectory, maxRowsForIDQueries);
    _beginSnap = beginSnap;
    _endSnap = endSnap;
    // Snapshot times are recorded as named parameters so they appear with the other run
    // parameters.
    getParameterPairs().add(new NameValuePair("Database start time", beginSnap.getStartupTime()));
    getParameterPairs().add(new NameValuePair("Begin snapshot begin interval time", beginSnap.getBeginIntervalTime()));
    getParameterPairs().add(new NameValuePair("Begin snapshot snap time", beginSnap.getSnapTime()));
    getParameterPairs().add(new NameValuePair("End snapshot begin interval time", endSnap.getBeginIntervalTime()));
    getParameterPairs().add(new NameValuePair("End snapshot snap time", endSnap.getSnapTime()));

    //Take care of the cached dbmetadata...
    _databaseSchema = getDatabase().getDBCatalogSupport().buildDatabaseSchema();

    //get the list of snapshots available to us, and build the useful represention of that data...
    _awrInfos = availableSnaps;  //this is really a list of all AWRInfos available from the server. we need to sort and classify that list
    List<DatabaseSnapshotInfo> snapshotsInInterval = new ArrayList<DatabaseSnapshotInfo>();
    // Sorting a copy leaves _awrInfos in its original order, which the later range and interval
    // lookups depend on.
    DatabaseSnapshotInfo[] awrInfoCopy = Arrays.copyOf(availableSnaps, availableSnaps.length);
    Arrays.sort(awrInfoCopy, new Comparator<DatabaseSnapshotInfo>()
    {
      @Override
      public int compare(DatabaseSnapshotInfo o1, DatabaseSnapshotInfo o2)
      {
        // Ascending by snapshot ID, so gaps can be detected by comparing consecutive IDs.
        return new Integer(o1.getId()).compareTo(o2.getId());
      }
    });

    // The loop starts collecting after the first chosen snapshot and stops at the next chosen one.
    // For IDs 10, 11, 13, 14 with 10 and 14 chosen: 10 only opens the interval and is not added,
    // 11 is added, ID 12 gets an error plus a placeholder, then 13 and 14 are added and the loop
    // breaks, giving 11, 12, 13, 14.
    boolean inInterval = false;
    int lastSnapshot = 0;
    for (DatabaseSnapshotInfo awrInfo : awrInfoCopy)
    {
      if (inInterval)
      {
        //check for missing snapshots within the given interval...
        for (int snapid = lastSnapshot + 1; snapid < awrInfo.getId(); snapid++)
        {
          addError(new DBMSInstrumentationError(PLDependencies.getSystemClock().getDateTime(), "Snapshot " + snapid + " not found on in dbms_hist_snapshot"));
          // The placeholder carries only the ID and the next real snapshot's startup time, with
          // nulls elsewhere and a false final flag, which AWRSnapshot receives as the persisted
          // value.
          DatabaseSnapshotInfo gooberedUpDSI = new DatabaseSnapshotInfo(snapid, null, null, null, awrInfo.getStartupTime(), false);
          snapshotsInInterval.add(gooberedUpDSI);
        }
        //not a else statement, we want the endID to be in the list...
        snapshotsInInterval.add(awrInfo);
        lastSnapshot = awrInfo.getId();
        // The second chosen snapshot ends the interval; later snapshots are ignored.
        if (awrInfo.isSnapshotChosen())
        {
          break;
        }
      }
      else
      {
        if (awrInfo.isSnapshotChosen())
        {
          inInterval = true;
          lastSnapshot = awrInfo.getId();
        }
      }
    }

    for (DatabaseSnapshotInfo awrInfo : snapshotsInInterval)
    {
      // Placeholders become AWRSnapshot entries as well, so the map has one entry per ID in the
      // collected range.
      _snapshotsByID.put(awrInfo.getId(), new AWRSnapshot(awrInfo.getBeginIntervalTime(), awrInfo.getDescription(), awrInfo.getId(), awrInfo.getSnapTime(), awrInfo.getStartupTime(), awrInfo.isPersisted()));
    }

    // Read once here; subclasses can change the protected field, and getAshDiskFilterRatio returns
    // its current value.
    _ashDiskFilterRatio = ASHHelper.getASHOnDiskEventMultiplier();
  }

  public DatabaseSnapshotInfo getBeginSnap()
  {
    return _beginSnap;
  }

  public DatabaseSnapshotInfo getEndSnap()
  {
    return _endSnap;
  }

  public Map<Integer, AWRSnapshot> getSnapshotsByID()
  {
    return _snapshotsByID;
  }

  public Map<String, String> getIndexNameToTableNameMap()
  {
    return _indexNameToTableNameMap;
  }

  public Map<String, String> getIndexNameToDisplayStringMap()
  {
    return _indexNameToDisplayStringMap;
  }

  public Map<String, Set<String>> getTableNameToIndexNamesMap()
  {
    return _tableNameToIndexNamesMap;
  }

  public Map<String, Map<String, Set<String>>> getTableNameToColumnNameToContainingIndexDisplayStringsMap()
  {
    return _tableNameToColumnNameToContainingIndexDisplayStringsMap;
  }

  public Set<String> getAllTableNames()
  {
    return _allTableNames;
  }

  public void setAllTableNames(Set<String> allTableNames)
  {
    _allTableNames = allTableNames;
  }

  public Set<String> getAllIndexNames()
  {
    return _allIndexNames;
  }

  public void setAllIndexNames(Set<String> allIndexNames)
  {
    _allIndexNames = allIndexNames;
  }

  public Set<String> getAllMViewIndexNames()
  {
    return _allMViewIndexNames;
  }

  public void setAllMViewIndexNames(Set<String> allMViewIndexNames)
  {
    _allMViewIndexNames = allMViewIndexNames;
  }

  public OracleMViewImpl getMaterializedView(String name)
  {
    return _mViewsByName.get(name);
  }

  public OracleMViewIndexImpl getMaterializedViewIndex(String indexName)
  {
    return _mViewsIndexesByName.get(indexName);
  }

  public DatabaseSchema getDatabaseSchema()
  {
    return _databaseSchema;
  }

  //build the map from index name to table name
  protected void buildTableAndIndexMaps(IntervalBasedOracleCluster oracleCluster)
  {
    // Fresh TreeSets keep names sorted; they are stored through the setters before being filled,
    // so the stored sets are the ones that fill up.
    Set<String> allTableNames = new TreeSet<String>();
    Set<String> allIndexNames = new TreeSet<String>();
    Map<String, String> indexNameToTableNameMap = getIndexNameToTableNameMap();
    Map<String, String> indexNameToDisplayStringMap = getIndexNameToDisplayStringMap();
    Map<String, Set<String>> tableNameToIndexNamesMap = getTableNameToIndexNamesMap();
    Map<String, Map<String, Set<String>>> tableNameToColumnNameToContainingIndexDisplayStringsMap = getTableNameToColumnNameToContainingIndexDisplayStringsMap();
    setAllTableNames(allTableNames);
    setAllIndexNames(allIndexNames);

    for (TableSchema tableSchema : _databaseSchema.getTableSchemas())
    {
      String tableName = tableSchema.getUpperCaseName();
      allTableNames.add(tableName);

      // put replaces any earlier set, so a repeated call resets a table's index names, while the
      // column map below is reused and its display strings accumulate.
      Set<String> indexNamesForTable = new TreeSet<String>();
      tableNameToIndexNamesMap.put(tableName, indexNamesForTable);
      Map<String, Set<String>> columnNameToContainingIndexDisplayStringsMap = tableNameToColumnNameToContainingIndexDisplayStringsMap.get(tableName);
      if (columnNameToContainingIndexDisplayStringsMap == null)
      {
        columnNameToContainingIndexDisplayStringsMap = new CiHashMap<String, Set<String>>();
        tableNameToColumnNameToContainingIndexDisplayStringsMap.put(tableName, columnNameToContainingIndexDisplayStringsMap);
      }

      for (ColumnBasedIndexSchema cbis : tableSchema.getColumnBasedIndexes())
      {
        // Index names are upper-cased so keys agree with the upper-case table names used
        // throughout.
        String indexName = cbis.getName().toUpperCase();
        String description = cbis.getKeyColumnDisplayString();

        allIndexNames.add(indexName);
        indexNamesForTable.add(indexName);
        indexNameToTableNameMap.put(indexName, tableName);

        //Sometimes the index is generated by oracle, and the real name isn't available to us.  In that case, use the schema name instead.
        AbstractDBTable abstractDBTable = getDatabase().getDataModel().getAbstractDBTablesByName().get(tableName);
        if (abstractDBTable != null)
        {
          DBColumnBasedIndex index = abstractDBTable.getColumnBasedIndexByName(indexName);
          if (index != null)
          {
            description += (" - " + index.getFullDescription());
          }
        }

        // If the key column display string is S, the result is TABLE.INDEX followed by S, plus " -
        // " and the data model description when one was found.
        String fullDescription = tableName + '.' + indexName + description;
        indexNameToDisplayStringMap.put(indexName, fullDescription);
        // Each key column of the index gets this display string, so a lookup by column lists every
        // index that contains it.
        for (KeyColumnSchema keyColumnSchema : cbis.getKeyColumns())
        {
          String columnName = keyColumnSchema.getName();
          addIndexDisplayStringToMapByContainedKeyColumns(columnNameToContainingIndexDisplayStringsMap, fullDescription, columnName);
        }

      }
      PrimaryKeyConstraintSchema primaryKey = tableSchema.getPrimaryKeyConstraintSchema();
      // The primary key index is handled apart from the column-based indexes; only its
      // getColumnName value is mapped to its display string.
      if (primaryKey != null && primaryKey.getIndexName() != null)
      {
        String indexName = primaryKey.getIndexName().toUpperCase();
        indexNameToTableNameMap.put(indexName, tableName);
        allIndexNames.add(indexName);
        String fullDescription = tableName + '.' + indexName + primaryKey.getKeyColumnDisplayString();
        indexNameToDisplayStringMap.put(indexName, fullDescription);
        indexNamesForTable.add(indexName);
        addIndexDisplayStringToMapByContainedKeyColumns(columnNameToContainingIndexDisplayStringsMap, fullDescription, primaryKey.getColumnName());
      }
    }

    // Materialized view indexes go into the same index-to-table map, pointing at the view name.
    buildMaterializedViewObjects(oracleCluster, indexNameToTableNameMap);
  }

  /**
   * Creates the column's set on first use; a TreeSet keeps the strings sorted and ignores a
   * repeated display string.
   */
  private void addIndexDisplayStringToMapByContainedKeyColumns(Map<String, Set<String>> columnNameToContainingIndexDisplayStringsMap, String fullDescription, String columnName) {
    Set<String> containingIndexDisplayStrings = columnNameToContainingIndexDisplayStringsMap.get(columnName);
    if (containingIndexDisplayStrings == null) {
      containingIndexDisplayStrings = new TreeSet<String>();
      columnNameToContainingIndexDisplayStringsMap.put(columnName, containingIndexDisplayStrings);
    }
    containingIndexDisplayStrings.add(fullDescription);
  }

  private void buildMaterializedViewObjects(IntervalBasedOracleCluster oracleCluster, Map<String, String> indexNameToTableNameMap)
  {
    Set<String> allMViewIndexNames = new TreeSet<String>();
    setAllMViewIndexNames(allMViewIndexNames);

    // The type array must match the select list position for position: fifteen columns, with the
    // twelfth (last_refresh_date) read as a timestamp and cast to Date below.
    List<Object[]> rawMViews = read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR,
                                                   GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.TIMESTAMP,
                                                   GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.VARCHAR},
                                    "SELECT mview_name, container_name, query, updatable, rewrite_enabled, rewrite_capability, refresh_mode, refresh_method, build_mode, fast_refreshable, " +
                                        "last_refresh_type, last_refresh_date, staleness, after_fast_refresh, compile_state FROM user_mviews",
                                    "Find materialized views", Collections.singletonList("user_mviews"));
    for (Object[] rawMView : rawMViews)
    {
      String name = (String) rawMView[0];
      String containerName = (String) rawMView[1];
      String query = (String) rawMView[2];
      String updatable = (String) rawMView[3];
      String rewriteEnabled = (String) rawMView[4];
      String rewriteCapability = (String) rawMView[5];
      String refreshMode = (String) rawMView[6];
      String refreshMethod = (String) rawMView[7];
      String buildMode = (String) rawMView[8];
      String fastRefreshable = (String) rawMView[9];
      String lastRefreshType = (String) rawMView[10];
      Date lastRefreshDate = (Date) rawMView[11];
      String staleness = (String) rawMView[12];
      String afterFastRefresh = (String) rawMView[13];
      String compileState = (String) rawMView[14];

      OracleMViewImpl mViewImpl = new OracleMViewImpl(name, containerName, query, updatable, rewriteEnabled, rewriteCapability, refreshMode, refreshMethod, buildMode,
                                                      fastRefreshable, lastRefreshType, lastRefreshDate, staleness, afterFastRefresh, compileState);
      // Keyed by view name so getMaterializedView can find it.
      _mViewsByName.put(name, mViewImpl);

      // Rows come ordered by index name and then column position, so each index's columns arrive
      // together, starting at position 1.
      List<Object[]> rawMViewIndexes = read(new GWJdbcType[]{GWJdbcType.VARCHAR, GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.BOOLEAN,
                                                           GWJdbcType.BOOLEAN, GWJdbcType.VARCHAR, GWJdbcType.BOOLEAN, GWJdbcType.BOOLEAN},
                                            "SELECT UIC.INDEX_NAME, UIC.COLUMN_NAME, UIC.COLUMN_POSITION,\n" +
                                             "       CASE WHEN (UI.UNIQUENESS = 'UNIQUE') THEN 1 ELSE 0 END,\n" +
                                             "       CASE WHEN (UIC.DESCEND = 'ASC') THEN 1 ELSE 0 END,\n" +
                                             "       ui.compression,\n" +
                                             "       CASE WHEN (UI.PARTITIONED = 'YES') THEN 1 ELSE 0 END,       -- partitioned - YES/NO\n" +
                                             "       CASE WHEN (UI.INDEX_TYPE like 'NORMAL%') THEN 1 ELSE 0 END  -- FUNCTION-BASED NORMAL type has column name in user_ind_expressions\n" +
                                             "FROM USER_IND_COLUMNS UIC, USER_INDEXES UI\n" +
                                             "WHERE UIC.TABLE_NAME = UI.TABLE_NAME AND UI.INDEX_NAME = UIC.INDEX_NAME\n" +
                                                        "            AND UI.TABLE_OWNER = '" + getDatabase().getSchemaName() + "' " +
                                                        "AND UI.INDEX_TYPE LIKE '%NORMAL' AND UIC.TABLE_NAME = '" + name + "'\n" +
                                             "ORDER BY UIC.INDEX_NAME, UIC.COLUMN_POSITION",
                                            "Find indexes for materialized view " + name,
                                            Arrays.asList("user_indexes", "user_ind_columns"));
      // Holds the index whose columns are being read; it persists across rows of this view.
      OracleMViewIndexImpl mViewIndex = null;
      for (Object[] rawMViewIndex : rawMViewIndexes)
      {
        String indexName = (String) rawMViewIndex[0];
        String columnName = (String) rawMViewIndex[1];
        Integer columnPosition = (Integer) rawMViewIndex[2];
        Boolean unique = (Boolean) rawMViewIndex[3];
        Boolean ascending = (Boolean) rawMViewIndex[4];
        String compression = (String) rawMViewIndex[5];
        Boolean partitioned = (Boolean) rawMViewIndex[6];
        Boolean columnBased = (Boolean) rawMViewIndex[7];
        // Position 1 starts a new index, so the previous index is complete and its display string
        // can be written.
        if (columnPosition == 1)
        {
          if (mViewIndex != null)
          {
            addMViewIndexToDisplayStringMap(mViewIndex);
          }
          // The new index is registered with the view, the name set, the index lookup map and the
          // index-to-table map at once.
          mViewIndex = new OracleMViewIndexImpl(mViewImpl, indexName, unique, compression, partitioned, columnBased);
          mViewImpl.addColumnBasedIndex(mViewIndex);
          allMViewIndexNames.add(indexName);
          _mViewsIndexesByName.put(indexName, mViewIndex);
          indexNameToTableNameMap.put(indexName, mViewImpl.getName());
        }
        OracleMViewIndexKeyColumnImpl keyColumn = new OracleMViewIndexKeyColumnImpl(columnName, columnPosition, ascending);
        // Assumes every index's first row has position 1, so mViewIndex is already set when a key
        // column arrives.
        mViewIndex.addKeyColumn(keyColumn);
      }
      // The last index of the view has no following position-1 row, so its display string is
      // written here.
      if (mViewIndex != null)
      {
        addMViewIndexToDisplayStringMap(mViewIndex);
      }
    }
    // Every materialized view is added to each instance of the cluster.
    for (OracleInstance instance : oracleCluster.getAllOracleInstances())
    {
      for (OracleMViewImpl mView : _mViewsByName.values())
      {
        instance.addMView(mView);
      }
    }
  }

  /**
   * Called only after all key columns are added, so the display string includes every column.
   */
  private void addMViewIndexToDisplayStringMap(OracleMViewIndexImpl mViewIndex)
  {
    String indexName = mViewIndex.getName();
    _indexNameToDisplayStringMap.put(indexName, mViewIndex.getOracleMView().getName() + '.' + indexName + mViewIndex.getKeyColumnDisplayString());
  }

  protected Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }

  /**
   * Fixed values for this context: system objects are not shown, and output is restricted by
   * module.
   */
  public boolean isDisplayMetadataForSystemObjects()
  {
    return (false);
  }

  public boolean isRestrictOnModule()
  {
    return (true);
  }

  /**
   * Walks _awrInfos newest first, adding IDs up to the end ID and stopping once the begin ID is
   * added. With stored IDs 20 down to 15, begin 16 and end 18, it collects 18, 17, 16, which the
   * sort turns into snap-time order 16, 17, 18.
   */
  public List<DatabaseSnapshotInfo> getDatabaseSnapshotInfosInRange()
  {
    List<DatabaseSnapshotInfo> awrInfos = new ArrayList<DatabaseSnapshotInfo>();

    for (DatabaseSnapshotInfo awrInfo : _awrInfos)
    {
      if (awrInfo.getId() <= getEndSnapID())
      {
        awrInfos.add(awrInfo);
      }
      if (awrInfo.getId() == getBeginSnapID())
      {
        break;
      }
    }
    Collections.sort(awrInfos, new Comparator<DatabaseSnapshotInfo>()
    {
      public int compare(DatabaseSnapshotInfo o1, DatabaseSnapshotInfo o2)
      {
        // Snapshots without a snap time sort before those with one.
        if (o1.getSnapTime() == null)
        {
          return -1;
        }
        if (o2.getSnapTime() == null)
        {
          return 1;
        }
        return o1.getSnapTime().compareTo(o2.getSnapTime());
      }
    });
    return awrInfos;
  }

  /**
   * Returns a two-element array: slot 0 is the first snapshot before beginTimestamp, slot 1 the
   * oldest snapshot after endTimestamp; either may stay null.
   */
  public DatabaseSnapshotInfo[] getSurroundingInterval(Date beginTimestamp, Date endTimestamp)
  {
    DatabaseSnapshotInfo[] surroundingInterval = new DatabaseSnapshotInfo[2];
    for (DatabaseSnapshotInfo awrInfo : _awrInfos)
    {
      //infos are sorted in reverse order bt snaptime
      if (awrInfo.getSnapTime() == null || endTimestamp.before(awrInfo.getSnapTime()))
      {
        surroundingInterval[1] = awrInfo;
      }
      else if (beginTimestamp.after(awrInfo.getSnapTime()))
      {
        surroundingInterval[0] = awrInfo;
        break;
      }
    }
    return surroundingInterval;
  }

  public BigDecimal getAshDiskFilterRatio()
  {
    return _ashDiskFilterRatio;
  }

  /**
   * A later pair for the same object ID replaces the earlier one.
   */
  public void addObjectTypeAndName(BigDecimal objectID, ObjectTypeAndName pair)
  {
    _objectsByID.put(objectID, pair);
  }

  public ObjectTypeAndName getObjectTypeAndName(BigDecimal objectID)
  {
    return (_objectsByID.get(objectID));
  }

}
