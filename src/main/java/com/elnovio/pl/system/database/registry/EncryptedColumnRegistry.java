/*
 * Loads the encrypted-column registry rows from the database into a table-to-columns map and
 * checks that map against the data model's encrypted columns. initObjects fills the map that
 * isRegistered, getEncryptedColumnNamesByTableName and verifyEncryptedColumns read, so it has to
 * run before them, and init installs a fresh instance in DatabaseDependencies.
 * verifyEncryptedColumns checks in both directions and returns readable error strings. Those
 * strings include a DELETE statement for registry rows whose table or column is absent from the
 * data model.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import entity.EncryptedColumnRegistryEntry;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.profiler.Profiler;
import gw.api.profiler.ProfilerFrame;
import gw.api.profiler.ProfilerTag;
import gw.datatype.GWJdbcType;
import gw.entity.IEntityType;
import gw.util.CaseInsensitiveSet;
import gw.util.CiHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EncryptedColumnRegistry extends MetadataObjectRegistry
{
  public static final ProfilerTag INITIALIZE_REGISTRY = new ProfilerTag("InitEncryptedColumnRegistry");

  /**
   * Filled only by initObjects; once loading ends, each value set is replaced by an unmodifiable
   * wrapper.
   */
  private Map<String, Set<String>> _encryptedColumnNamesByTableName = new CiHashMap();
  
  public static void init()
  {
    DatabaseDependencies.setEncryptedColumnRegistry(new EncryptedColumnRegistry());
  }

  public void initObjects()
  {
    ProfilerFrame profilerFrame = Profiler.push(INITIALIZE_REGISTRY);
    try
    {
      // Clearing first makes a repeated call rebuild from scratch instead of merging with earlier
      // entries; if the managed table is absent the map stays empty.
      _encryptedColumnNamesByTableName.clear();
      if (managedTableExists())
      {
        Query query = Queries.createQuery(EncryptedColumnRegistryEntry.TYPE.get());
        for (Object o : query.select())
          addEntry((EncryptedColumnRegistryEntry) o);
        // Wrapping comes only after every entry is added, because addEntry mutates these sets;
        // each put replaces the value of a key already present, so the key set is unchanged.
        for (Map.Entry<String, Set<String>> entry : _encryptedColumnNamesByTableName.entrySet())
        {
          String tableName = entry.getKey();
          _encryptedColumnNamesByTableName.put(tableName,
              Collections.unmodifiableSet(entry.getValue()));
        }
      }
    }
    finally
    {
      Profiler.pop(profilerFrame);
    }
  }


  /**
   * False when the table has no registered columns at all.
   */
  public boolean isRegistered(SourceColumn sourceColumn)
  {
    String tableName = sourceColumn.getTable().getName();
    Set<String> columnNames = _encryptedColumnNamesByTableName.get(tableName);
    return columnNames != null && columnNames.contains(sourceColumn.getName());
  }
  
  /**
   * Creates a table's column set on its first entry; repeated entries for the same column collapse
   * into one set member.
   */
  private void addEntry(EncryptedColumnRegistryEntry entry)
  {
    Set<String> columns = _encryptedColumnNamesByTableName.get(entry.getTableName());
    if (columns == null)
    {
      columns = new CaseInsensitiveSet();
      _encryptedColumnNamesByTableName.put(entry.getTableName(), columns);
    }
    columns.add(entry.getColumnName());
  }

  IEntityType getManagedEntity()
  {
    return EncryptedColumnRegistryEntry.TYPE.get();
  }

  /**
   * Returns an empty set rather than null so callers can test membership without a null check.
   */
  private Set<String> getEncryptedColumnNames(String tableName)
  {
    Set<String> encryptedColumnNames = _encryptedColumnNamesByTableName.get(tableName);
    if(encryptedColumnNames != null) {
      return encryptedColumnNames;
    }
    return Collections.emptySet();
  }

  public Map<String, Set<String>> getEncryptedColumnNamesByTableName(){
    return Collections.unmodifiableMap(_encryptedColumnNamesByTableName);
  }

  /**
   * The first pass requires every column the data model marks encrypted to be in the registry. The
   * second requires every registry entry to name an existing table and column that the data model
   * marks encrypted. An empty list means both sides agree; a registry row for table T, column C,
   * where the model has C unencrypted, yields one "not marked as encrypted" message.
   */
  public List<String> verifyEncryptedColumns(DataModel dataModel)
  {
    List<String> errorList = new ArrayList<String>();

    for(DBTable dbTable : dataModel.getDBTables()){
      String tableName = dbTable.getName();
      List<SourceColumn> encryptedDMColumns = dbTable.getAllEncryptedColumns();
      for (DBColumn encryptedDMColumn : encryptedDMColumns) {
        Set<String> encrytpedDBColumnNames = getEncryptedColumnNames(tableName);
        String dmColumnName = encryptedDMColumn.getName();
        if(!encrytpedDBColumnNames.contains(dmColumnName)) {
          errorList.add(tableName +"."+ dmColumnName
            + " marked as encrypted in data model, but not found in encrypted column registry");
        }
      }
    }


    Map<String, Set<String>> dbEncryptedColumnNamesByTableName = getEncryptedColumnNamesByTableName();
    for(Map.Entry<String, Set<String>> entry : dbEncryptedColumnNamesByTableName.entrySet()){
      String tableName = entry.getKey();
      Set<String> dbColumnNames = entry.getValue();
      DBTable dbTable = dataModel.getDBTableByName(tableName);
      if(dbTable == null) { // The complete table does not exist in the data model.
        // A missing table yields one message covering all its registered columns rather than one
        // per column.
        errorList.add(tableEntriesInRegistryNotFoundInDataModel(tableName, dbColumnNames));
      } else {
        // Returns the same set as entry.getValue(), since the table name came from this map.
        Set<String> dbEncryptedColumnNames = getEncryptedColumnNames(tableName);
        for (String dbEncryptedColumnName : dbEncryptedColumnNames) {
          DBColumn dbColumn = dbTable.getDBColumn(dbEncryptedColumnName);
          if(dbColumn == null) {
            errorList.add(columnInRegistryNotFoundInDataModel(tableName, dbEncryptedColumnName));
          } else if (!dbColumn.isEncrypted()){
            errorList.add(columnInRegistryNotEncryptedInDataModel(tableName, dbEncryptedColumnName));
          }
        }
      }
    }

    return errorList;
  }

  private String columnInRegistryNotFoundInDataModel(String tableName, String columnName)
  {
    // Table and column names go through the database support's VARCHAR quoting so they appear as
    // SQL string literals in the suggested DELETE.
    return "Encrypted column registry contains " + tableName + "." + columnName + ", which does not exist in the data model.  The SQL Statement" +
      "for removing the entry is:\n\tDELETE FROM " + getTableName(EncryptedColumnRegistryEntry.TYPE.get()) + " WHERE " +
      EncryptedColumnRegistryEntry.TABLENAME_PROP.get() + " = " + getDatabase().getDBSupport().getSQLStringValue(tableName, GWJdbcType.VARCHAR) + " AND " +
      EncryptedColumnRegistryEntry.COLUMNNAME_PROP.get() + " = " + getDatabase().getDBSupport().getSQLStringValue(columnName, GWJdbcType.VARCHAR);
  }

  private String tableEntriesInRegistryNotFoundInDataModel(String tableName, Set<String> columnNames){
    return "Encrypted column registry contains " + columnNames.size() + " entries for table " + tableName + ", which does not exist in the data model.  The SQL Statement" +
      "for removing the entries is:\n\tDELETE FROM " + getTableName(EncryptedColumnRegistryEntry.TYPE.get()) + " WHERE " +
      EncryptedColumnRegistryEntry.TABLENAME_PROP.get() + " = " + getDatabase().getDBSupport().getSQLStringValue(tableName, GWJdbcType.VARCHAR);

  }

  private String columnInRegistryNotEncryptedInDataModel(String tableName, String columnName)
  {
    return tableName+": Column, " + columnName + ", is not marked as encrypted in the data model but found in encrypted column registry";
  }

  private String getTableName(IEntityType type) {
    return TableMetadata.getTableName(type);
  }

  private Database getDatabase() {
    return DatabaseDependencies.getDatabase();
  }
}
