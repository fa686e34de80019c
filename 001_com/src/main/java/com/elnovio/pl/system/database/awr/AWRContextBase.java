/*
 * Derives name lookups for AWR reports from the database schema: the table behind each index, the
 * indexes of each table, a display string per index, and the materialized views with their
 * indexes. The constructor reads the schema once, limited to the application table prefixes.
 * buildTableAndIndexMaps then fills the maps and installs the name sets, whose getters return null
 * until that call. Names are stored in upper case in case-insensitive maps, so lookups with other
 * casing still match. Materialized views are read from the Oracle data dictionary views
 * user_mviews, user_indexes and user_ind_columns, then registered with every instance of the given
 * cluster.
 */
package com.elnovio.pl.system.database.awr;

import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractDBTable;
import com.elnovio.pl.system.database.datamodel.ColumnBasedIndexSchema;
import com.elnovio.pl.system.database.datamodel.DBColumnBasedIndex;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.PrimaryKeyConstraintSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.dbmsinstrumentation.OracleInstrumentationContextBase;
import com.elnovio.pl.system.database.oracleinstrumentation.IntervalBasedOracleCluster;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleInstance;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexImpl;
import com.elnovio.pl.system.database.oracleinstrumentation.OracleMViewIndexKeyColumnImpl;
import com.elnovio.pl.system.database.schema.SchemaConstants;

import gw.datatype.JdbcType;
import gw.util.CaseInsensitiveHashMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class AWRContextBase extends OracleInstrumentationContextBase {

    // Map of indexes to tables and tables to indexes
    private Map<String, String> _indexNameToTableNameMap = new CaseInsensitiveHashMap<String, String>();
    /**
     * Index name to "TABLE.INDEX" plus its key column text and, when the data model knows the
     * index, its full description.
     */
    private Map<String, String> _indexNameToDisplayStringMap = new CaseInsensitiveHashMap<String, String>();
    /**
     * Table name to the sorted names of its indexes, including the primary key index.
     */
    private Map<String, Set<String>> _tableNameToIndexNamesMap = new CaseInsensitiveHashMap<String, Set<String>>();
    /**
     * This set and the two below stay null until buildTableAndIndexMaps has run.
     */
    private Set<String> _allTableNames = null;
    private Set<String> _allIndexNames = null;
    private Set<String> _allMViewIndexNames = null;
    /**
     * Keyed by the view name exactly as user_mviews returns it.
     */
    private Map<String, OracleMViewImpl> _mViewsByName = new CaseInsensitiveHashMap<String, OracleMViewImpl>();
    /**
     * Holds only the indexes of materialized views, keyed by index name.
     */
    private Map<String, OracleMViewIndexImpl> _mViewsIndexesByName = new CaseInsensitiveHashMap<String, OracleMViewIndexImpl>();
    private DatabaseSchema _databaseSchema = null;

    public AWRContextBase(int beginSnap, int endSnap, boolean probeV$Tables, String targetDirectory, int maxRowsForIDQueries) {
        super(beginSnap, endSnap, probeV$Tables, targetDirectory, maxRowsForIDQueries);
        // Read once here and reused by every call to buildTableAndIndexMaps.
        _databaseSchema = getDatabase().getDBCatalogSupport().buildDatabaseSchema(SchemaConstants.getConstants().getApplicationTablePrefixes());
    }

    public Map<String, String> getIndexNameToTableNameMap() {
        return _indexNameToTableNameMap;
    }

    public Map<String, String> getIndexNameToDisplayStringMap() {
        return _indexNameToDisplayStringMap;
    }

    public Map<String, Set<String>> getTableNameToIndexNamesMap() {
        return _tableNameToIndexNamesMap;
    }

    public Set<String> getAllTableNames() {
        return _allTableNames;
    }

    public void setAllTableNames(Set<String> allTableNames) {
        _allTableNames = allTableNames;
    }

    public Set<String> getAllIndexNames() {
        return _allIndexNames;
    }

    public void setAllIndexNames(Set<String> allIndexNames) {
        _allIndexNames = allIndexNames;
    }

    public Set<String> getAllMViewIndexNames() {
        return _allMViewIndexNames;
    }

    public void setAllMViewIndexNames(Set<String> allMViewIndexNames) {
        _allMViewIndexNames = allMViewIndexNames;
    }

    public OracleMViewImpl getMaterializedView(String name) {
        return _mViewsByName.get(name);
    }

    public OracleMViewIndexImpl getMaterializedViewIndex(String indexName) {
        return _mViewsIndexesByName.get(indexName);
    }

    public DatabaseSchema getDatabaseSchema() {
        return _databaseSchema;
    }

    /**
     * Builds the table and index maps from the database schema read at construction,
     * then adds the materialized views and their indexes.
     * <p>
     * The distinct sets of table and index names are TreeSets, so they keep their
     * elements sorted.
     */
    protected void buildTableAndIndexMaps(IntervalBasedOracleCluster oracleCluster) {

        Set<String> allTableNames = new TreeSet<String>();
        Set<String> allIndexNames = new TreeSet<String>();

        // These are the instance's own maps, so entries go straight into them; a repeated call
        // adds to and overwrites entries, while the name sets are replaced by new ones.
        Map<String, String> indexNameToTableNameMap = getIndexNameToTableNameMap();
        Map<String, String> indexNameToDisplayStringMap = getIndexNameToDisplayStringMap();
        Map<String, Set<String>> tableNameToIndexNamesMap = getTableNameToIndexNamesMap();
        // The empty sets are installed first, so the getters return the very objects filled below.
        setAllTableNames(allTableNames);
        setAllIndexNames(allIndexNames);
        setAllIndexNames(allIndexNames);

        for (TableSchema tableSchema : _databaseSchema.getTableSchemasOrderedByName()) {

            // Table names are upper-cased and index names below are too, so keys across all maps
            // share one case.
            String tableName = tableSchema.getUpperCaseName();
            allTableNames.add(tableName);
            Set<String> indexNamesForTable = new TreeSet<String>();
            tableNameToIndexNamesMap.put(tableName, indexNamesForTable);

            for (ColumnBasedIndexSchema cbis : tableSchema.getColumnBasedIndexes()) {

                String indexName = cbis.getName().toUpperCase();
                String description = cbis.getKeyColumnDisplayString();

                allIndexNames.add(indexName);
                indexNamesForTable.add(indexName);
                indexNameToTableNameMap.put(indexName, tableName);

                // Lookup the index in the data model; if found, add its full description
                AbstractDBTable abstractDBTable = (AbstractDBTable) getDatabase().getDataModel().getAbstractDBTablesByName().get(tableName);
                if (abstractDBTable != null) {
                    DBColumnBasedIndex index = abstractDBTable.getColumnBasedIndexByName(indexName);
                    if (index != null) {
                        description += " - " + index.getFullDescription();
                    }
                }

                // For table T1 and index T1_N1 the entry is "T1.T1_N1" followed by the key column
                // text and, when found, " - " and the full description.
                indexNameToDisplayStringMap.put(indexName, tableName + "." + indexName + description);
            }

            PrimaryKeyConstraintSchema primaryKey = tableSchema.getPrimaryKeyConstraintSchema();
            // Only a primary key that names an index is recorded, with "(ID)" as its key column
            // text. If that index is also column-based, its display string is replaced by this
            // form and the sets keep one entry.
            if (primaryKey != null && primaryKey.getIndexName() != null) {
                String indexName = primaryKey.getIndexName().toUpperCase();
                indexNameToTableNameMap.put(indexName, tableName);
                allIndexNames.add(indexName);
                indexNameToDisplayStringMap.put(indexName, tableName + "." + indexName + "(ID)");
                indexNamesForTable.add(indexName);
            }

        }

        // Add the materialized views from the database, if any
        buildMaterializedViewObjects(oracleCluster, indexNameToTableNameMap);
    }

    private void buildMaterializedViewObjects(IntervalBasedOracleCluster oracleCluster,
                                              Map<String, String> indexNameToTableNameMap) {

        Set<String> allMViewIndexNames = new TreeSet<String>();
        setAllMViewIndexNames(allMViewIndexNames);

        // The type array must match the 15 select columns position by position; the casts below
        // read the same positions, and only position 11 is a timestamp.
        List<Object[]> rawMViews = read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.TIMESTAMP, JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.VARCHAR},
                "SELECT mview_name, container_name, query, updatable, rewrite_enabled, rewrite_capability, refresh_mode, refresh_method, build_mode, fast_refreshable, last_refresh_type, last_refresh_date, staleness, after_fast_refresh, compile_state FROM user_mviews",
                "Find materialized views",
                Collections.singletonList("user_mviews"));

        for (Object[] rawMView : rawMViews) {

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

            OracleMViewImpl mViewImpl = new OracleMViewImpl(name, containerName, query, updatable, rewriteEnabled, rewriteCapability, refreshMode, refreshMethod, buildMode, fastRefreshable, lastRefreshType, lastRefreshDate, staleness, afterFastRefresh, compileState);
            _mViewsByName.put(name, mViewImpl);

            // Add in the indexes
            List<Object[]> rawMViewIndexes = read(new JdbcType[]{JdbcType.VARCHAR, JdbcType.VARCHAR, JdbcType.INTEGER, JdbcType.BOOLEAN, JdbcType.BOOLEAN, JdbcType.VARCHAR, JdbcType.BOOLEAN, JdbcType.BOOLEAN},
                    "SELECT UIC.INDEX_NAME, UIC.COLUMN_NAME, UIC.COLUMN_POSITION,\n" +
                            "       CASE WHEN (UI.UNIQUENESS = 'UNIQUE') THEN 1 ELSE 0 END,\n" +
                            "       CASE WHEN (UIC.DESCEND = 'ASC') THEN 1 ELSE 0 END,\n" +
                            "       ui.compression,\n" +
                            "       CASE WHEN (UI.PARTITIONED = 'YES') THEN 1 ELSE 0 END,       -- partitioned - YES/NO\n" +
                            "       CASE WHEN (UI.INDEX_TYPE like 'NORMAL%') THEN 1 ELSE 0 END  -- FUNCTION-BASED NORMAL type has column name in user_ind_expressions\n" +
                            "FROM USER_IND_COLUMNS UIC, USER_INDEXES UI\n" +
                            "WHERE UIC.TABLE_NAME = UI.TABLE_NAME AND UI.INDEX_NAME = UIC.INDEX_NAME\n" +
                            "            AND UI.TABLE_OWNER = '" + getDatabase().getSchemaName() + "' AND UI.INDEX_TYPE LIKE '%NORMAL' AND UIC.TABLE_NAME = '" + name + "'\n" +
                            "ORDER BY UIC.INDEX_NAME, UIC.COLUMN_POSITION",
                    "Find indexes for materialized view " + name,
                    Arrays.asList("user_indexes", "user_ind_columns"));

            // Holds the index being assembled across rows; a row at position 1 closes it and opens
            // the next. Example: rows (I1, A, 1), (I1, B, 2), (I2, C, 1) give I1 the columns A and
            // B, emitted when I2's first row arrives, and I2 is emitted after the loop.
            OracleMViewIndexImpl mViewIndex = null;
            for (Object[] rawMViewIndex : rawMViewIndexes) {

                String indexName = (String) rawMViewIndex[0];
                String columnName = (String) rawMViewIndex[1];
                Integer columnPosition = (Integer) rawMViewIndex[2];
                Boolean unique = (Boolean) rawMViewIndex[3];
                Boolean ascending = (Boolean) rawMViewIndex[4];
                String compression = (String) rawMViewIndex[5];
                Boolean partitioned = (Boolean) rawMViewIndex[6];
                Boolean columnBased = (Boolean) rawMViewIndex[7];

                // New index, we need to instantiate it
                if (columnPosition == 1) {
                    // Emit what we've generated so far for this index into the display string map
                    if (mViewIndex != null) {
                        // The display string is written only once all key columns are added, so it
                        // carries the full column list.
                        addMViewIndexToDisplayStringMap(mViewIndex);
                    }

                    // Create the new index and register it in the maps
                    mViewIndex = new OracleMViewIndexImpl(mViewImpl, indexName, unique, compression, partitioned, columnBased);
                    mViewImpl.addColumnBasedIndex(mViewIndex);

                    allMViewIndexNames.add(indexName);
                    _mViewsIndexesByName.put(indexName, mViewIndex);
                    // View indexes also go into the shared index-to-table map, pointing at the
                    // view name.
                    indexNameToTableNameMap.put(indexName, mViewImpl.getName());
                }

                OracleMViewIndexKeyColumnImpl keyColumn = new OracleMViewIndexKeyColumnImpl(columnName, columnPosition, ascending);
                // Each row adds one key column to the index opened by the latest position-1 row.
                mViewIndex.addKeyColumn(keyColumn);
            }

            // Don't forget to add the last one!
            if (mViewIndex != null) {
                addMViewIndexToDisplayStringMap(mViewIndex);
            }
        }

        // Add all the materialized views to all the instances in our cluster
        for (OracleInstance instance : oracleCluster.getAllOracleInstances()) {
            // The objects in _mViewsByName are handed to each instance of the cluster in turn.
            for (OracleMViewImpl mView : _mViewsByName.values()) {
                instance.addMView(mView);
            }
        }
    }

    private void addMViewIndexToDisplayStringMap(OracleMViewIndexImpl mViewIndex) {
        String indexName = mViewIndex.getName();
        // Built as "VIEW.INDEX" plus the key column text, with no data model description, unlike
        // table indexes.
        _indexNameToDisplayStringMap.put(indexName, mViewIndex.getOracleMView().getName() + "." + indexName + mViewIndex.getKeyColumnDisplayString());
    }

    /**
     * Looked up from DatabaseDependencies on every call rather than kept in a field.
     */
    protected Database getDatabase() {
        return (DatabaseDependencies.getDatabase());
    }

}
