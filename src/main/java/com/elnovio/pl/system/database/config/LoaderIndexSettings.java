package com.elnovio.pl.system.database.config;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.schema.IndexColumns;

/**
 * Contains the system parameters found in the database.xml with regards to the Bulk loader indexes.
 */
public class LoaderIndexSettings {

  /**
   * Holds the parsed key column names, not the raw string passed to the constructor.
   */
  private final String _indexIdentifier;
  private final String _tableName;
  private final Boolean _dropIndex;


  /**
   * Create a LoaderIndexSettings for the database config.xml.
   *
   * @param tableName Table name that this index is defined on
   * @param indexName The columns of the index
   * @param dropIndex The dropIndex flag
   * @throws ExceptionInInitializerError
   */
  public LoaderIndexSettings(final String tableName, final String indexName, final Boolean dropIndex) throws ExceptionInInitializerError {
    _tableName = tableName;
    // Parsed once here, so getName and getIndexName return the column names without the
    // descriptive prefix.
    _indexIdentifier = parseColumnNamesForIndex(indexName);
    _dropIndex = dropIndex;
  }

  /**
   * Gets the name of the object.
   * @return a string consisting of the tablename and the index columns.
   */
  public String getName() {
    // Example: table "t1" with columns "a,b" gives "t1:a,b".
    return getTableName() + ':' + getIndexName();
  }

  /**
   * Gets the table name.
   *
   * @return the table name
   */
  public String getTableName() {
    return _tableName;
  }

  /**
   * Gets the index name, which can be 1 or many columns separated by commas.
   * @return a string with the columns that use this index.
   */
  public String getIndexName() {
    return _indexIdentifier;
  }

  /**
   * Gets if this index can be dropped, based on the LoaderTableSettings and the
   * LoaderConfiguration.
   * The order in which this determines this is:<br>
   * 1. LoaderConfiguration drop deferrable indexes value<br><br>
   *    If disable returns false<br>
   *    If enable_all returns true<br>
   *    Otherwise, continues to LoaderTableSettings<br><br>
   * 2. LoaderTableSettings drop all indexes value<br><br>
   *    If disable returns false<br>
   *    If enable_all returns true<br>
   *    Otherwise, continues to the next setting.<br><br>
   * 3. LoaderIndex @dropIndex value can be: true|false|null<br><br>
   *    If true returns true<br>
   *    If false or null, returns false.<br><br>
   *
   * @return Whether or not this index can be dropped during loading.
   */
  public boolean getDropThisIndex() {
    // Both settings are read from the global configuration on every call, so the result follows
    // the current database.xml.
    final LoaderConfiguration lc = DatabaseDependencies.getDatabaseConfiguration().getLoaderConfiguration();
    final LoaderTableSettings lts = lc.getLoaderForTable(_tableName);

    // Check the highest level (root) DatabaseConfiguration.xml for the setting.
    switch (lc.getDropDeferrableIndexesRawValue()) {
      // Root disable overrides every table and index setting. Because a missing root value reads
      // as disable, lower levels only matter when the root holds some other value.
      case disable:
        return false;
      case enable_all:
        return true;
    }
    // any other value continues to the LoaderTableSettings level

    // Check the mid level (loadertable) for the setting.
    if (lts.getDropAllIndexesRawValue() != null) {
      switch (lts.getDropAllIndexesRawValue()) {
        // Same precedence at table level. Only values other than disable and enable_all reach the
        // index flag.
        case disable:
          return false;
        case enable_all:
          return true;
      }
    }
    // any other value, or no value, continues to the LoaderIndexSettings level

    // Check the most detailed level (index) for the setting.
    if (_dropIndex != null) {
      // Null and false both mean the index is kept.
      return _dropIndex;
    } else {
      // If theres just nothing, return false (don't drop the index).
      return false;
    }
  }


  /**
   * Parse out the name of the key columns of the index.
   * @param indexCols is the ; delimited collection of columns
   * @return the key column names without the descriptive prefix
   */
  public static String parseColumnNamesForIndex(final String indexCols) {
    // Parse the format string
    final IndexColumns parsedColumns = new IndexColumns(indexCols);
    // Example: if IndexColumns renders "Key column names: a,b", the result is "a,b". A string
    // without that prefix is returned unchanged.
    String columnNames = parsedColumns.toString();
    final String columnNameFromWhereQuestionMark = "Key column names: ";
    if (columnNames.startsWith(columnNameFromWhereQuestionMark)) {
      columnNames = columnNames.substring(columnNameFromWhereQuestionMark.length());
    }

    return columnNames;
  }

}
