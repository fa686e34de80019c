/*
 * Holds, per table, the set of column names listed as encrypted in the registry table, loaded from
 * stored entries, and checks that set against the data model. init installs a new instance in
 * DatabaseDependencies, and initObjects fills its map. After that, isRegistered and the getters
 * answer lookups from memory, and verifyEncryptedColumns compares registry and data model in both
 * directions, returning readable error lines rather than throwing. Table and column names are
 * matched case-insensitively.
 */
package com.elnovio.pl.system.database.registry;

import com.elnovio.pl.system.database.DataModel;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.EncryptedColumnRegistryEntry;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.datamodel.DBColumn;
import com.elnovio.pl.system.database.datamodel.DBTable;
import com.elnovio.pl.system.database.datamodel.SourceColumn;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.datatype.JdbcType;
import gw.entity.IEntityType;
import gw.util.CaseInsensitiveHashMap;
import gw.util.CaseInsensitiveSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EncryptedColumnRegistry
    extends MetadataObjectRegistry
{

  /**
   * Keys are table names and values are column-name sets, both case-insensitive; after initObjects
   * each value set is unmodifiable.
   */
  private Map<String /*table name*/, Set<String> /*column name*/ > _encryptedColumnNamesByTableName = new CaseInsensitiveHashMap<String, Set<String>>();
  
  
  public static void init()
  {
    // The new instance starts empty; its map stays empty until initObjects runs.
    DatabaseDependencies.setEncryptedColumnRegistry(new EncryptedColumnRegistry());
    
  }//init()
  
  public void initObjects ()
  {
    //some DB schemas still being brought up to date, don't do anything if the table doesn't exist yet
    if (managedTableExists())
    { 
      // Clearing first means a reload replaces stale entries rather than adding to them.
      _encryptedColumnNamesByTableName.clear();
      Query<EncryptedColumnRegistryEntry> query
          = new QueryImpl<EncryptedColumnRegistryEntry> (EncryptedColumnRegistryEntry.TYPE.get());
      for (EncryptedColumnRegistryEntry referenceEntry : query.getProcessor())
      {
        addEntry(referenceEntry);
      }

      //make the sets unmodifiable
      for (Object o : _encryptedColumnNamesByTableName.keySet())
      {
        String tableName = (String) o;
        // Wrapping happens only after all entries are added, since addEntry needs the sets to be
        // mutable.
        _encryptedColumnNamesByTableName.put(tableName, Collections.unmodifiableSet(_encryptedColumnNamesByTableName.get(tableName)));
      }
    }    
  }

  public boolean isRegistered(SourceColumn sourceColumn)
  {
    String tableName = sourceColumn.getTable().getName();
    Set columnNames = _encryptedColumnNamesByTableName.get(tableName);
    // A table with no entries yields false rather than failing; e.g. an entry ACCOUNT/TAXID makes
    // a SourceColumn account.taxid registered, because both lookups ignore case.
    return (columnNames != null) && columnNames.contains(sourceColumn.getName());
  }
  
  private void addEntry(EncryptedColumnRegistryEntry entry)
  {
    // Entries that differ only in case, such as ACCOUNT.TAXID and account.taxid, land under one
    // key as one column.
    Set<String> columns = _encryptedColumnNamesByTableName.get(entry.getTableName());
    if (columns == null)
    {
      columns = new CaseInsensitiveSet<String>();
      _encryptedColumnNamesByTableName.put(entry.getTableName(), columns);
    }
    columns.add(entry.getColumnName());
  }

  @Override
  IEntityType getManagedEntity ()
  {
    return EncryptedColumnRegistryEntry.TYPE.get();
  }
  
  private Set<String> getEncryptedColumnNames(String tableName)
  {
    // Returning an empty set for unknown tables lets verifyEncryptedColumns test membership
    // without null checks.
    Set <String> encryptedColumnNames = _encryptedColumnNamesByTableName.get(tableName);
    if (encryptedColumnNames != null)
    {
      return encryptedColumnNames;
    }
    else
    {
      return Collections.emptySet();
    }
  }

  public Map<String, Set<String>> getEncryptedColumnNamesByTableName()
  {
    // Read-only view of the live map; callers cannot add tables, and the sets inside are
    // themselves unmodifiable once loaded.
    return Collections.unmodifiableMap(_encryptedColumnNamesByTableName);
  }

  /**
   * Errors are collected, not thrown: an empty list means the data model and the registry agree.
   */
  public List<String> verifyEncryptedColumns(DataModel dataModel)
  {
    List<String> errorList = new ArrayList<String>();
    //first, run through each table's encrypted columns, and make sure each is a
    // member of the encrypted column registry
    for (DBTable dbTable : dataModel.getDBTables())
    {
      String tableName = dbTable.getName();
      List<SourceColumn> encryptedDMColumns = dbTable.getAllEncryptedColumns();
      for (Iterator encryptedDMColumnIterator = encryptedDMColumns.iterator(); encryptedDMColumnIterator.hasNext();)
      {
        DBColumn encryptedDMColumn = (SourceColumn) encryptedDMColumnIterator.next();
        // Data-model columns flagged as encrypted but absent from the registry are reported as
        // table.column.
        Set<String> encrytpedDBColumnNames = getEncryptedColumnNames(tableName);
        String dmColumnName = encryptedDMColumn.getName();
        if (!encrytpedDBColumnNames.contains(dmColumnName))
          errorList.add(tableName + "." + dmColumnName +  " marked as encrypted in data model, but not found in encrypted column registry");
      }
    }


    //now, run through each registry entry and ensure that it's represented in the column model with
    // type encrypted 

    Map<String, Set<String>> dbEncryptedColumnNamesByTableName = getEncryptedColumnNamesByTableName();
    for (String tableName : dbEncryptedColumnNamesByTableName.keySet())
    {
      Set<String> dbColumnNames = dbEncryptedColumnNamesByTableName.get(tableName);
      DBTable dbTable = dataModel.getDBTableByName(tableName);

      // A registry table missing from the data model yields a single message with a DELETE keyed
      // only on table name, and its columns are not checked further.
      if (dbTable == null)
      {
        errorList.add(tableEntriesInRegistryNotFoundInDataModel(tableName, dbColumnNames));
        continue;
      }

      Set<String> dbEncryptedColumnNames = getEncryptedColumnNames(tableName);
      for (String dbEncryptedColumnName :  dbEncryptedColumnNames)
      {
        DBColumn dbColumn = dbTable.getDBColumn(dbEncryptedColumnName);
        // A missing column gets a DELETE for that one entry; a column that exists but is not
        // encrypted only gets a text message.
        if (dbColumn == null)
        {
          errorList.add(columnInRegistryNotFoundInDataModel(tableName, dbEncryptedColumnName));
        }
        else
        {
          if (!dbColumn.isEncrypted())
            errorList.add(columnInRegistryNotEncryptedInDataModel(tableName, dbEncryptedColumnName));
        }
      }
    }
    return errorList;    
  }

  private String columnInRegistryNotFoundInDataModel(String tableName, String columnName)
  {
    StringBuilder sb = new StringBuilder();
    sb.append("Encrypted column registry contains ").append(tableName).append(".").append(columnName).append(", which does not exist in the data model.  The SQL Statement");
    sb.append("for removing the entry is:").append("\n\t");
    sb.append("DELETE FROM ").append(getTableName(EncryptedColumnRegistryEntry.TYPE.get())).append(" WHERE ");
    // Names are rendered as VARCHAR SQL literals by the database support, so the message contains
    // a complete DELETE statement.
    sb.append(EncryptedColumnRegistryEntry.TABLENAME_PROP.get()).append(" = ").append(getDatabase().getDBSupport().getSQLStringValue(tableName, JdbcType.VARCHAR));
    sb.append(" AND ");
    sb.append(EncryptedColumnRegistryEntry.COLUMNNAME_PROP.get()).append(" = ").append(getDatabase().getDBSupport().getSQLStringValue(columnName, JdbcType.VARCHAR));
    return sb.toString();
  }

  private String tableEntriesInRegistryNotFoundInDataModel(String tableName, Set<String> columnNames)
  {
    StringBuilder sb = new StringBuilder();
    // The count is the number of distinct registry columns held for that table.
    sb.append("Encrypted column registry contains ").append(columnNames.size()).append(" entries for table ").append(tableName);
    sb.append(", which does not exist in the data model.  The SQL Statement");
    sb.append("for removing the entries is:").append("\n\t");
    sb.append("DELETE FROM ").append(getTableName(EncryptedColumnRegistryEntry.TYPE.get())).append(" WHERE ");
    sb.append(EncryptedColumnRegistryEntry.TABLENAME_PROP.get()).append(" = ").append(getDatabase().getDBSupport().getSQLStringValue(tableName, JdbcType.VARCHAR));
    return sb.toString();
  }

  private String columnInRegistryNotEncryptedInDataModel(String tableName, String columnName)
  {
    StringBuilder buffer = new StringBuilder();
    buffer.append(tableName).append(": Column, ").append(columnName).append(", is not marked as encrypted in the data model but found in encrypted column registry");
    return buffer.toString();
  }

  private String getTableName(IEntityType type)
  {
    return TableMetadata.getTableName(type);
  }

  private Database getDatabase()
  {
    return DatabaseDependencies.getDatabase();
  }
}
