/*
 * Builds SQL Server DDL settings from an MssqlDbDdlXMLNode: compression, delegated to
 * MssqlCompressionSettingsImpl; per-index filter predicates; and partition schemes, held in
 * MssqlPartitionSchemeSettings. The constructor parses everything once through
 * buildDdlConfiguration. That pass checks each table and index against the data model and rejects
 * duplicates. When a database is available, it also checks each partition scheme against the
 * catalog. Afterwards the getters answer by table name plus an IndexColumns built from key names
 * and sort flags, and setIndexFilter can add or replace filters.
 */
package com.elnovio.pl.system.database.config;

import com.google.common.collect.HashMultimap;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.AbstractTable;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.KeyColumnSchema;
import com.elnovio.pl.system.database.schema.IndexColumns;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.server.config.database.MssqlCompressionType;
import com.elnovio.pl.system.server.config.database.MssqlDbDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlIndexDdlXMLNode;
import com.elnovio.pl.system.server.config.database.MssqlTableDdlXMLNode;

import gw.api.locale.DisplayKey;
import gw.datatype.GWJdbcType;
import gw.pl.exception.GWConfigurationException;
import gw.util.CiHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MssqlDdlSettings implements MssqlCompressionSettings {
  private final MssqlCompressionSettingsImpl _mssqlCompressionSettings;
  private final MssqlPartitionSchemeSettings _mssqlPartitionSchemeSettings;
  /**
   * Maps a table name to a map from index columns to filter text. An empty string records an
   * explicit "none", while an absent entry means no filter was configured.
   */
  private final Map<String, HashMap<IndexColumns, String>> _mssqlIndexFilters = new CiHashMap<String, HashMap<IndexColumns, String>>();

  MssqlDdlSettings(MssqlDbDdlXMLNode mssqlDbDdlXMLNode){
    // A null node is replaced with a default-constructed one, so the build below still runs and
    // the compression defaults still apply.
    mssqlDbDdlXMLNode = (mssqlDbDdlXMLNode == null) ? new MssqlDbDdlXMLNode() : mssqlDbDdlXMLNode;
    // Both settings objects must exist before buildDdlConfiguration, which adds entries to them.
    _mssqlCompressionSettings = new MssqlCompressionSettingsImpl(mssqlDbDdlXMLNode.getMssqlCompressionXMLNode());
    _mssqlPartitionSchemeSettings = new MssqlPartitionSchemeSettings();
    buildDdlConfiguration(mssqlDbDdlXMLNode);
  }

  @Override
  public MssqlCompressionType getTableCompression(String tableName) {
    MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tblPartitionCfg = getMssqlPartitionSchemeSettings().getTablePartitionSchemeConfig(tableName);

    MssqlCompressionType idxCompression = null;
    
    // The index lookup itself falls back to the table-level index compression and then to the
    // database default index compression. So for a partitioned table, table compression is used
    // only if that whole chain yields null.
    if (tblPartitionCfg != null) {
      
      // For a partitioned table, the compression of the partitioning index takes precedence over the table's.
      idxCompression = getIndexCompression(tableName,
                                           tblPartitionCfg.getIndexColumns().getKeyColumnNames(),
                                           tblPartitionCfg.getIndexColumns().getSortAscending());
    }

    // we will use the idxCompression we found for the index on the partitioning column.
    return idxCompression != null ? idxCompression :
                                    _mssqlCompressionSettings.getTableCompression(tableName);
  }

  @Override
  public MssqlCompressionType getIndexCompression(String tableName, String[] keyNames,boolean... sortAscending) {
    return _mssqlCompressionSettings.getIndexCompression(tableName, keyNames, sortAscending);
  }

  @Override
  public MssqlCompressionType getIndexCompression(String tableName, String... keyNames) {
    return _mssqlCompressionSettings.getIndexCompression(tableName, keyNames);
  }

  /**
   * @return MssqlPartitionSchemeSettings
   */
  public MssqlPartitionSchemeSettings getMssqlPartitionSchemeSettings(){
    return _mssqlPartitionSchemeSettings;
  }
  
  /**
   * gets the partition scheme for an index represented by keyColumnSchemas, if there is one otherwise null
   * @param tableName
   * @param keyColumnSchemas
   * @return the partition scheme, or null
   */
  public String getIndexPartitionScheme(String tableName, KeyColumnSchema[] keyColumnSchemas){
    // A column counts as ascending only when its sort direction equals "asc" ignoring case; any
    // other value is treated as descending.
    String[] keyNames = new String[keyColumnSchemas.length];
    boolean[] sortAscending = new boolean[keyColumnSchemas.length];
    for(int i=0; i< keyColumnSchemas.length; i++){
      keyNames[i] = keyColumnSchemas[i].getName();
      sortAscending[i] = keyColumnSchemas[i].getSortDirection().equalsIgnoreCase("asc");
    }
    return getIndexPartitionScheme(tableName,keyNames, sortAscending);
  }
  
  /**
   * gets the partition scheme for an index represented by keyNames and sortAscending, if there is one otherwise null.
   * @param tableName
   * @param keyNames
   * @param sortAscending
   * @return the partition scheme, or null
   */
  public String getIndexPartitionScheme(String tableName, String[] keyNames, boolean[] sortAscending){
    // Each table has at most one partitioning index. A scheme is returned only when the requested
    // columns equal that index by IndexColumns equality.
    MssqlPartitionSchemeSettings.MssqlTablePartitionSchemeConfig tablePartitionSchemeConfig = getMssqlPartitionSchemeSettings().getTablePartitionSchemeConfig(tableName);
    
    if(tablePartitionSchemeConfig != null){ 
      IndexColumns indexColumns = new IndexColumns(keyNames, sortAscending);
      if(tablePartitionSchemeConfig.getIndexColumns().equals(indexColumns)){
        return tablePartitionSchemeConfig.getPartitionScheme();
      }
    }
    // Either no entry for the table, or entry for different unique index on this table for partitioning.
    return null;
  }
  
  /**
   * @return IndexFilter 
   */
  public String getIndexFilter(String tableName, String[] keyNames, boolean[] sortAscending){
    // Returns null when the table has no filters at all. It returns an empty string when "none"
    // was configured for this index.
    HashMap<IndexColumns, String> indexFilters = _mssqlIndexFilters.get(tableName); 
    if (indexFilters == null) {
      return null;
    }
    IndexColumns indexColumns = new IndexColumns(keyNames, sortAscending);
    return indexFilters.get(indexColumns);
  }
  
  /**
   * @return IndexFilter 
   */
  public String getIndexFilter(String tableName, IndexColumns indexColumns){
    HashMap<IndexColumns, String> indexFilters = _mssqlIndexFilters.get(tableName); 
    if (indexFilters == null) {
      return null;
    }

    return indexFilters.get(indexColumns);
  }
  
  /**
   * Sets the filter string for the index represented by keyNames and sortAscending.
   */
  public void setIndexFilter(String tableName, 
      String[] keyNames, boolean[] sortAscending, String filterWhere){

    // Creates the table's map on first use, and an existing filter for the same index columns is
    // overwritten.
    HashMap<IndexColumns, String> indexFilters = _mssqlIndexFilters.get(tableName); 
    if (indexFilters == null) {
      indexFilters = new HashMap<IndexColumns, String>();
      _mssqlIndexFilters.put(tableName, indexFilters);
    }
    IndexColumns indexColumns = new IndexColumns(keyNames, sortAscending);
    indexFilters.put(indexColumns, filterWhere);
  }
  
  private void buildDdlConfiguration(MssqlDbDdlXMLNode mssqlDbDdlXMLNode) {
    // Records each configured table, using a null value as a presence marker, plus each configured
    // index per table. This is how duplicates are detected.
    HashMultimap<String, IndexColumns> configuredTablesAndIndexes = HashMultimap.create();

    for(MssqlTableDdlXMLNode mssqlTableDdlXMLNode: mssqlDbDdlXMLNode.getMssqlTableDdlNodeList()){
      String tableName = mssqlTableDdlXMLNode.getTableName();

      AbstractTable abstractTable = UpgraderConfiguration.checkTableInDataModel(tableName);

      // The null marker makes containsKey true for any table seen earlier, even one with no
      // indexes.
      if( configuredTablesAndIndexes.containsKey(tableName)){
        throw new GWConfigurationException(DisplayKey.get("Java.Database.Configuration.DDL.TableConfiguredMoreThanOnce", tableName));
      }
      configuredTablesAndIndexes.put(tableName, null);

      _mssqlCompressionSettings.addMssqlTableCompressionSettings(tableName, mssqlTableDdlXMLNode.getMssqlTableCompressionXmlNode());

      for(MssqlIndexDdlXMLNode mssqlIndexDdlXMLNode: mssqlTableDdlXMLNode.getMssqlIndexDdlXmlNodeList()){
        // The index is checked against the data model before the duplicate test. The returned
        // DBIndexInfo is reused for the compression and partition-scheme entries.
        IndexColumns indexColumns   = new IndexColumns(mssqlIndexDdlXMLNode.getKeyColumns());
        
        DBIndexInfo dbIndexInfo = UpgraderConfiguration.checkIndexInDataModel(abstractTable, indexColumns);

        if( configuredTablesAndIndexes.containsEntry(tableName, indexColumns)){
          throw new GWConfigurationException(DisplayKey.get("Java.Database.Configuration.DDL.SameIndexSpecifiedTwice", indexColumns.toString(), tableName));
        }
        configuredTablesAndIndexes.put(tableName, indexColumns);

        // A compression other than NONE on an index backing a primary key, or on a spatial index,
        // throws DBException here.
        _mssqlCompressionSettings.addMssqlIndexCompressionConfig(tableName, indexColumns, mssqlIndexDdlXMLNode, dbIndexInfo);
        
        String filterWhere = mssqlIndexDdlXMLNode.getFilterWhere();
   
        if(filterWhere != null){
          // The filter is trimmed, and "none" in any case is stored as an empty string. A missing
          // filter stores nothing.
          filterWhere = filterWhere.trim();
          if(filterWhere.equalsIgnoreCase("none")){
            filterWhere = "";
          }
          
          HashMap<IndexColumns, String> indexFilters = _mssqlIndexFilters.get(tableName); 
          if (indexFilters == null) {
            indexFilters = new HashMap<IndexColumns, String>();
            _mssqlIndexFilters.put(tableName, indexFilters);
          }
          indexFilters.put(indexColumns, filterWhere);
        }
        
        String partitionScheme = mssqlIndexDdlXMLNode.getPartitionScheme();
        if (partitionScheme != null) {
          // The existence check runs only when a database is present and its catalog support is
          // non-null; the cast assumes the catalog support is the Microsoft one.
          if(DatabaseDependencies.getDatabase() != null) {
            // This is MssqlDatabase
            MicrosoftCatalogSupport dbCatalogSupport = ((MicrosoftCatalogSupport) DatabaseDependencies.getDatabase().getDBCatalogSupport());

            if (dbCatalogSupport != null) { 
              boolean exists = dbCatalogSupport.doesPartitionSchemeExists(partitionScheme);
              if(! exists){
                throw new GWConfigurationException(DisplayKey.get("Java.Database.Configuration.PartitionScheme.DoesNotExist", partitionScheme));
              }
            }
          }
          

          // Without a database, every check below is skipped and the scheme is recorded
          // unvalidated.
          if(DatabaseDependencies.getDatabase() != null) {
            DBTable dbTable =  DatabaseDependencies.getDatabase().getDataModel().getDBTableByName(tableName);
            
            // A spatial column anywhere in the table, not only in the index, forbids partitioning.
            for(DBColumn dbColumn :  dbTable.getDBColumns()){
              if(dbColumn.getDataType().asPersistentDataType().getJdbcType().isSpatial()){
                throw new GWConfigurationException(DisplayKey.get("Java.Database.Configuration.PartitionScheme.NotAllowedOnTableWithSpatialColumn", partitionScheme, tableName, dbColumn.getName()));
              }
            }

            // Using the first index column.
            String columnName  = indexColumns.getKeyColumnNames()[0];
            // The first key column of the index is the one whose type must match the partition
            // function's parameter.
            DBColumn dbColumn = dbTable.getDBColumn(columnName);
            String sqlType = DatabaseDependencies.getDatabase().getDBSupport().getSQLType(dbColumn.getDataType());
            // Reads the partition function's parameter type through the scheme. Single quotes in
            // the scheme name are doubled inside the N'' literal, so a'b becomes N'a''b'.
            String sql =  "SELECT t.name datatype, pp.max_length, pp.precision, pp.scale "+
                "FROM   sys.partition_parameters pp, "+
                "       sys.partition_schemes ps, "+
                "      sys.types t "+
                "WHERE  ps.name= N'"+ partitionScheme.replace("'", "''") +"' "+
                "AND    pp.function_id = ps.function_id "+
                "AND    t.user_type_id = pp.system_type_id";
            
            List<Object[]> rows = DatabaseDependencies.getDatabaseAccessor().read( new GWJdbcType[] {GWJdbcType.VARCHAR, GWJdbcType.INTEGER, GWJdbcType.INTEGER, GWJdbcType.INTEGER } , sql);
            // Exactly one parameter row is expected. Zero rows or several rows are treated as a
            // catalog error.
            if (rows.size() != 1){
              throw new GWConfigurationException("Unexpected Microsoft catalog error reading partition scheme attributes");
            }

            String dbDatatype     = (String) rows.get(0)[0];
            Integer dbLength      = (Integer) rows.get(0)[1];
            Integer dbPrecision   = (Integer) rows.get(0)[2];
            Integer dbScale       = (Integer) rows.get(0)[3];
            boolean match = false;
            if (dbDatatype.equals("nvarchar")){
              // For nvarchar, max_length is in bytes at two bytes per character. For example, 64
              // must match a column type of nvarchar(32).
              Integer lengthInChars = (dbLength / 2);
              if (sqlType.equalsIgnoreCase("nvarchar("+lengthInChars.toString()+")"))
                match = true;
            } else if (dbDatatype.equalsIgnoreCase("varchar")){ 
              if (sqlType.equalsIgnoreCase("varchar("+dbLength.toString()+")"))
                match = true;
            } else if (dbDatatype.equalsIgnoreCase("int")){ 
              if (sqlType.equalsIgnoreCase("int"))
                match = true;
            } else if (dbDatatype.equalsIgnoreCase("bigint")){ 
              if (sqlType.equalsIgnoreCase("bigint"))
                match = true;
            } else if (dbDatatype.equalsIgnoreCase("datetime2")){ 
              if (sqlType.equalsIgnoreCase("datetime2"))
                match = true;
            } else if (dbDatatype.equalsIgnoreCase("bit")){ 
              if (sqlType.equalsIgnoreCase("bit"))
                match = true;
            } else if (dbDatatype.equalsIgnoreCase("decimal")){ 
              // For decimal, both precision and scale must agree. For example, precision 18 and
              // scale 2 must match decimal(18,2).
              if (sqlType.equalsIgnoreCase("decimal("+dbPrecision.toString()+","+dbScale.toString()+")"))
                match = true;
            }
            // A catalog type outside the listed ones leaves match false, so the scheme is
            // rejected.
            if (! match){
              throw new GWConfigurationException(DisplayKey.get("Java.Database.Configuration.PartitionScheme.InputParameterTypeDoesNotMatchIndexColumnType", partitionScheme, tableName, columnName, sqlType,dbDatatype));
            }
          }
          
          // The scheme is recorded only after the checks above pass, or right away when no
          // database is available to check against.
          _mssqlPartitionSchemeSettings.addIndexPartitionScheme(tableName, indexColumns , partitionScheme, dbIndexInfo);
        }
      }
    }
  }
  

}
