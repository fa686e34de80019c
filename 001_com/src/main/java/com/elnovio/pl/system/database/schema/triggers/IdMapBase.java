/*
 * Builds INSERT statement templates for the two companion tables of an entity type, the one named
 * with an _ex suffix and the one with a _df suffix. Each template is made from that table's schema
 * in the supplied DatabaseSchema. A column list and a value list come from
 * EditableRetireableRowDuplicator.getTableColumns, and together with the table's key column they
 * are handed to the subclass's constructInsertTemplate, which decides the final SQL.
 */
package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.TableMetadata;

import gw.entity.IEntityType;

import java.util.Collections;

public abstract class IdMapBase implements EditableRetireableRowDuplicator.IdMap {

  /**
   * Key column of the _ex table; it is passed both when the value list is built and as the
   * template's key column.
   */
  protected static final String EXTENSION_ID_COLUMN = "id";                    // key column on the _ex table
  /**
   * Plays the same two roles for the _df table that EXTENSION_ID_COLUMN plays for the _ex table.
   */
  protected static final String DF_BASE_ROW_ID_COLUMN = "baserowid";      // key column on the _df table referring to the base row
  /**
   * Alias given to getTableColumns for the value lists only; the column lists get null instead.
   */
  protected static final String TABLE_ALIAS = "t";

  private DatabaseSchema _databaseSchema;
  private IEntityType _eit;

  protected IdMapBase(DatabaseSchema databaseSchema, IEntityType eit) {
    _databaseSchema = databaseSchema;
    _eit = eit;
  }



  protected String constructInsertExtensionsTemplate() {
      String extensionTableName = getExtensionTableName(_eit);
      TableSchema extensionTableSchema = _databaseSchema.getTable(extensionTableName);

      String insertExtensionsTemplate = constructInsertTemplate(extensionTableName, getExtensionTableColumns(extensionTableSchema), getExtensionTableValues(extensionTableSchema), EXTENSION_ID_COLUMN);
      return insertExtensionsTemplate;
  }

  protected String constructInsertNameValuesTemplate() {
    String dfTableName = getNameValueTableName(_eit);
    TableSchema dfTableSchema = _databaseSchema.getTable(dfTableName);

    String insertNameValuesTemplate = constructInsertTemplate(dfTableName, getNameValueTableColumns(dfTableSchema), getNameValueTableValues(dfTableSchema), DF_BASE_ROW_ID_COLUMN);
    return insertNameValuesTemplate;
  }

  /**
   * Receives the table name, the column list, the value list built with TABLE_ALIAS, and the key
   * column name, and returns the template text.
   */
  protected abstract String constructInsertTemplate(String tableName, String columns, String values, String keyColumn);

  private String getExtensionTableColumns(TableSchema tableSchema) {
    return EditableRetireableRowDuplicator.getTableColumns(tableSchema, Collections.EMPTY_SET, Collections.EMPTY_SET, null);
  }

  private String getExtensionTableValues(TableSchema tableSchema) {
    return EditableRetireableRowDuplicator.getTableColumns(tableSchema, Collections.EMPTY_SET, Collections.singleton(EXTENSION_ID_COLUMN), TABLE_ALIAS);
  }

  private String getNameValueTableColumns(TableSchema tableSchema) {
    return EditableRetireableRowDuplicator.getTableColumns(tableSchema, Collections.EMPTY_SET, Collections.EMPTY_SET, null);
  }

  private String getNameValueTableValues(TableSchema tableSchema) {
    return EditableRetireableRowDuplicator.getTableColumns(tableSchema, Collections.EMPTY_SET, Collections.singleton(DF_BASE_ROW_ID_COLUMN), TABLE_ALIAS);
  }

  protected String getTableName(IEntityType eit) { 
    return TableMetadata.getTableMetadata(eit).getTableName(); 
  }

  private String getExtensionTableName(IEntityType eit) { 
    return getTableName(eit) + "_ex"; 
  }

  private String getNameValueTableName(IEntityType eit) { 
    return getTableName(eit) + "_df"; 
  }
}
