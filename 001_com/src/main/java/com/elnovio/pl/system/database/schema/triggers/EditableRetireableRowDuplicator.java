package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.EditableRetireable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.Keyable;
import com.elnovio.commons.entity.type2.IEntityTypeInternal;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.SQLUtil;
import com.elnovio.pl.system.database.datamodel.ColumnSchema;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.pl.system.database.datamodel.TableSchema;
import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.util.MapExchanger;
import com.elnovio.util.StringSubstitution;

import gw.datatype.IDataType;
import gw.entity.IEntityType;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Creates copies of single rows in an editable retireable table. Each copy gets a new ID and PublicID, and the
 * mapping from the original key to the new key is passed on to an {@link IdMap}.
 */
public class EditableRetireableRowDuplicator {

  public interface IdMap {
    void add(Database db, Key oldKey, Key newKey);

    void addExtensionRowsAndClear(Database db);
  }

  /**
   * Creates an EditableRetireableRowDuplicator for a specific main table.
   *
   * @param databaseSchema      the database schema, used to create the column list of the main table.
   * @param mainEIT             the EIT of the table whose rows are duplicated.
   * @param publicIdPrefix      the PublicID of each duplicate row is this string plus ":" plus the ID of the new row.
   * @param mappingEIT          the EIT used by the default IdMap to record the original and new keys.
   */
  public EditableRetireableRowDuplicator(DatabaseSchema databaseSchema, IEntityType mainEIT, String publicIdPrefix, IEntityType mappingEIT) {
    // Uses no parametrized columns, so every data column is copied from the original row.
    this (databaseSchema, mainEIT, publicIdPrefix, mappingEIT, Collections.<String, IDataType>emptyMap());
  }

  public EditableRetireableRowDuplicator(DatabaseSchema databaseSchema, IEntityType mainEIT, String publicIdPrefix, IEntityType mappingEIT, Map<String, IDataType> parametrizedColumns) {
    this (databaseSchema, mainEIT, publicIdPrefix, new IdMapImpl(databaseSchema, mainEIT, mappingEIT), parametrizedColumns);
  }

  public EditableRetireableRowDuplicator(DatabaseSchema databaseSchema, IEntityType mainEIT, String publicIdPrefix, IdMap idMap, Map<String, IDataType> parametrizedColumns) {
    // The INSERT always writes the eight EditableRetireable columns, so any other kind of type is
    // rejected before a template is built.
    if (!((IEntityTypeInternal)mainEIT).isEditable() || !mainEIT.isRetireable()) {
      throw new IllegalArgumentException("Table must be both editable and retireable: " + mainEIT.getRelativeName());
    }

    _eit = mainEIT;
    _publicIdPrefix = publicIdPrefix;
    _databaseSchema = databaseSchema;

    _mapExchanger = new MapExchanger();
    // Placeholders look like {key} and are filled from the exchanger. The template is built once,
    // so each call only changes the values in the exchanger.
    _stringSubstitution = new StringSubstitution("{", "}", _mapExchanger);
    _idMap = idMap;
    _parametrizedColumns = parametrizedColumns;

    // Must come after the fields are set, because building the template reads the entity type,
    // schema, PublicID prefix and parametrized columns.
    createInsertExpressionTemplates();
  }

  /**
   * Creates one new row in the main table as a copy of the row with the given key, assigns it a newly generated key,
   * and records the original and new keys in the IdMap passed to the constructor.
   */
  public Key duplicate(Database db, Key originalEntityKey) {
    return duplicate(db, originalEntityKey, Collections.emptyMap());
  }

  public Key duplicate(Database db, Key originalEntityKey, Map parametrizedValues) {
    // The new key is taken before the insert and is used twice, as the ID and inside the PublicID.
    Key newId = DatabaseDependencies.getKeyGenerator().getNextID(_eit);

    String newIdString = String.valueOf(newId.getValue());
    String originalIdString = String.valueOf(originalEntityKey.getValue());

    // Values go into the instance's single exchanger and are overwritten by every call. Calls on
    // one instance must therefore not overlap.
    _mapExchanger.put(NEW_ID_PLACEHOLDER, newIdString);
    _mapExchanger.put(EXISTING_ID_EXPR_PLACEHOLDER, originalIdString);

    for (Map.Entry<String, IDataType> entry : _parametrizedColumns.entrySet()) {
      String columnName = entry.getKey();
      IDataType columnType = entry.getValue();
      // The template matches parametrized columns by lower-cased name, so the keys of the column
      // map must be lower-case. The same keys look up the caller's values.
      Object value = parametrizedValues.get(columnName);
      _mapExchanger.put(columnName, columnType.asPersistentDataType().toSqlLiteral(value));
    }

    db.update(_stringSubstitution.substitute(_insertMainTableTemplate));
    // The mapping is recorded only after the insert statement has run.
    _idMap.add(db, originalEntityKey, newId);

    return newId;
  }

  public void addExtensionRowsAndClear(Database db) {
    _idMap.addExtensionRowsAndClear(db);
  }

  // The templates contain placeholder keys that are replaced with values from the MapExchanger when a statement is
  // needed. These are the keys for the new ID and the ID of the row being copied.
  private static final String NEW_ID_PLACEHOLDER = "0";
  /**
   * Parametrized columns use their names as keys, so no such column may be named "0" or "1".
   */
  private static final String EXISTING_ID_EXPR_PLACEHOLDER = "1";
  // The placeholder keys of the parametrized columns are the column names themselves, so the same names can be used
  // to look up the parametrizedValues.

  private void createInsertExpressionTemplates() {
    String tableName = getTableName(_eit);
    TableSchema tableSchema = _databaseSchema.getTable(tableName);
    _insertMainTableTemplate = constructInsertTemplate(tableName,
        getMainTableColumns(tableSchema),
        getMainTableValues(tableSchema),
        Keyable.ID_DYNPROP.getColumnName());
  }

  /**
   * Constructs a template INSERT INTO statement similar to INSERT INTO table (col1, col2) SELECT col1, col2 FROM table
   * WHERE id = {EXISTING_ID_EXPR_PLACEHOLDER} and returns it.
   *
   * @param tableName    the name of the table being copied from/to
   * @param columnNames  comma separated column names of the target table
   * @param selectValues string expressions for column values that will get stored in the target table
   * @param idColumn     the column name of the table's id column
   *
   * @return a string for an INSERT INTO statement
   */
  private String constructInsertTemplate(
      String tableName,
      String columnNames,
      String selectValues,
      String idColumn) {
    StringBuffer buf = new StringBuffer();
    buf.append("INSERT INTO ").append(tableName).append(" (").append(columnNames).append(") ");
    buf.append("SELECT ").append(selectValues);
    buf.append(" FROM ").append(tableName);
    buf.append(" WHERE ").append(idColumn);
    // For example: INSERT INTO t (id, publicid, ..., name) SELECT {0}, 'p:{0}', 0, ..., name FROM
    // t WHERE id = {1}
    buf.append(" = {").append(EXISTING_ID_EXPR_PLACEHOLDER).append("}");
    return buf.toString();
  }

  /**
   * Generates the portion of an insert statement that contains the values for inserting a new editable retireable entity.
   * The ID is the new ID, PublicID is publicIdPrefix:newID, create and update times are set to the session start time,
   * beanversion and retired are set to 0, and the create and update users are taken from the original row.
   */
  private String getEditableRetireableValues() {
    // The same session start time expression fills both createtime and updatetime.
    String currentTimestampExprSQL = DatabaseDependencies.getDatabase().getDBSupport().getSessionStartTimeExprSQL();

    StringBuffer buf = new StringBuffer();
    // Values pair with EDITABLE_RETIREABLE_COLUMN_NAMES by position, so this order must match that
    // list exactly.
    buf.append("{").append(NEW_ID_PLACEHOLDER).append("}").append(", ");

    // The placeholder stays inside the PublicID value. With prefix "abc" and new ID 1005 the
    // PublicID becomes abc:1005.
    buf.append(SQLUtil.getSQLStringValue(_publicIdPrefix + ":{" + NEW_ID_PLACEHOLDER + "}")).append(", ");
    buf.append("0").append(", "); //beanversion
    buf.append(currentTimestampExprSQL).append(", "); //createtime
    buf.append(currentTimestampExprSQL).append(", "); //updatetime
    buf.append("0").append(", "); /// retired
    buf.append(EditableRetireable.CREATEUSER_DYNPROP).append(", "); //CreateUserID
    buf.append(EditableRetireable.UPDATEUSER_DYNPROP); //UpdateUserID
    return buf.toString();
  }

  /**
   * Returns the column names for a table. Will exclude the columns in the Collection,
   * {@code excludeColumns} and will return column names prepended with the given {@code tablePrefix}
   *
   * @param tableSchema  the table
   * @param excludeColumns the collection of column names to exclude
   * @param parametrizedColumns columns to render as placeholders
   * @param tablePrefix  prefix added to each column name
   *
   * @return a comma separated list of column names
   */
  static String getTableColumns(TableSchema tableSchema, Collection excludeColumns, Collection parametrizedColumns, String tablePrefix) {
    StringBuffer buf = new StringBuffer();
    ColumnSchema[] columnMetaDatas = tableSchema.getColumnSchemas();
    for (ColumnSchema columnSchema : columnMetaDatas) {
      // Names are lower-cased so they match the lower-case exclusion list and parametrized keys.
      // contains is case-sensitive.
      String columnName = columnSchema.getName().toLowerCase();
      if (!excludeColumns.contains(columnName)) {
        // A comma goes only between included columns. If every column is excluded the result is
        // empty.
        if (buf.length() > 0) {
          buf.append(", ");
        }
        // A parametrized column becomes a {name} placeholder with no table prefix, so its value is
        // supplied per call instead of copied.
        if (parametrizedColumns.contains(columnName)) {
          buf.append("{").append(columnName).append("}");
        } else {
          if (tablePrefix != null) {
            buf.append(tablePrefix).append(".");
          }
          buf.append(columnName);
        }
      }
    }
    return buf.toString();
  }

  /**
   * @return The basic portion of the INSERT statement corresponding to the columns on the main table. Will include all
   * the editable/retireable columns along with all the data columns from the main table.
   */
  private String getMainTableColumns(TableSchema mainTable) {
    // The column side passes no parametrized columns, so real names appear there. The values side
    // puts placeholders in the same positions.
    return combineCSVStrings(EDITABLE_RETIREABLE_COLUMNS, getTableColumns(mainTable, EDITABLE_RETIREABLE_COLUMN_NAMES, Collections.emptySet(), null));
  }

  /**
   * Similar to getMainTableColumns above except used for the SELECT values portion of the insert statement
   */
  private String getMainTableValues(TableSchema mainTable) {
    return combineCSVStrings(getEditableRetireableValues(), getTableColumns(mainTable, EDITABLE_RETIREABLE_COLUMN_NAMES, _parametrizedColumns.keySet(), null));
  }

  /**
   * Combines two comma separated strings, using a space after the joining comma.
   */
  private String combineCSVStrings(String str1, String str2) {
    // An empty side adds no stray comma. "a, b" and "c" give "a, b, c"; "" and "c" give "c".
    if (str1.length() == 0) {
      return str2;
    }
    if (str2.length() > 0) {
      str1 += ", " + str2;
    }
    return str1;
  }

  /**
   * Static list of the lower-cased EditableRetireable database column names.
   */
  private static final List<String> EDITABLE_RETIREABLE_COLUMN_NAMES = Arrays.asList(new String[]{
      EditableRetireable.ID_DYNPROP.getColumnName().toLowerCase(),
      EditableRetireable.PUBLICID_DYNPROP.getColumnName().toLowerCase(),
      EditableRetireable.BEANVERSION_DYNPROP.getColumnName().toLowerCase(),
      EditableRetireable.CREATETIME_DYNPROP.getColumnName().toLowerCase(),
      EditableRetireable.UPDATETIME_DYNPROP.getColumnName().toLowerCase(),
      EditableRetireable.RETIRED_DYNPROP.getColumnName().toLowerCase(),
      EditableRetireable.CREATEUSER_DYNPROP.getColumnName().toLowerCase(),
      EditableRetireable.UPDATEUSER_DYNPROP.getColumnName().toLowerCase()
      });

  /**
   * Static fields initialize in textual order. This must stay below
   * EDITABLE_RETIREABLE_COLUMN_NAMES, or that list is still null here.
   */
  private static final String EDITABLE_RETIREABLE_COLUMNS = getEditableRetireableColumns();
  
  private static String getEditableRetireableColumns() {
    StringBuffer buf = new StringBuffer();
    for (String columnName : EDITABLE_RETIREABLE_COLUMN_NAMES) {
      if (buf.length() > 0)
        buf.append(", ");
      buf.append(columnName);
    }
    return buf.toString();
  }

  private static String getTableName(IEntityType eit) {
    return TableMetadata.getTableMetadata(eit).getTableName();
  }

  private String _insertMainTableTemplate;
  private IEntityType _eit;
  private StringSubstitution _stringSubstitution;
  private MapExchanger _mapExchanger;
  private String _publicIdPrefix;
  private DatabaseSchema _databaseSchema;
  private IdMap _idMap;
  private Map<String, IDataType> _parametrizedColumns;
}
