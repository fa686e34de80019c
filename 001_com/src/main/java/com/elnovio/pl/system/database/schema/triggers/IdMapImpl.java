package com.elnovio.pl.system.database.schema.triggers;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.database.Database;
import com.elnovio.pl.system.database.datamodel.DatabaseSchema;
import com.elnovio.util.MapExchanger;
import com.elnovio.util.StringSubstitution;

import gw.entity.IEntityType;

/**
 * A table driven implementation of the IdMap.
 */
class IdMapImpl extends IdMapBase {
  /**
   * Name of the table holding old/new key pairs, taken from the mapping entity type passed to the
   * constructor.
   */
  private String _mappingTableName;
  private static final String OLD_COLUMN_NAME = "oldkey";
  private static final String NEW_COLUMN_NAME = "newkey";

  private static final String MAPPING_ALIAS = "m";

  /**
   * Construct the IdMap.
   * @param eit the entity type whose rows are mapped.
   * @param mappingEIT the entity type whose table holds the mapping.
   */
  public IdMapImpl(DatabaseSchema databaseSchema, IEntityType eit, IEntityType mappingEIT) {
    super(databaseSchema, eit);

    _mappingTableName = getTableName(mappingEIT);
  }

    /**
   * Add a mapping of a row in the old table to a row in the new table, as specified by the passed-in IDs.
   */
  @Override
  public void add(Database db, Key oldId, Key newId) {
    // Key values go in as literal numbers, and each call runs its own single-row INSERT against
    // the mapping table.
    StringBuffer buf = new StringBuffer();
    buf.append("INSERT INTO ").append(_mappingTableName).append(" (");
    buf.append(OLD_COLUMN_NAME).append(", ").append(NEW_COLUMN_NAME).append(") ");
    buf.append("VALUES (").append(oldId.getValue()).append(", ").append(newId.getValue()).append(")");
    db.update(buf.toString());
  }
  /**
   * Use the mapping information in this map to add all the extension rows to the associated entity.
   *
   * This method also clears the map table.
   *
   * @param db the database used to run the update SQL against.
   */
  @Override
  public void addExtensionRowsAndClear(Database db) {
    MapExchanger mapExchanger = new MapExchanger();
    StringSubstitution stringSubstitution = new StringSubstitution("{", "}", mapExchanger);

    //Set up these values so the insert statement template can be run through a string substitutor.
    mapExchanger.put("id", MAPPING_ALIAS + "." + NEW_COLUMN_NAME);
    mapExchanger.put("baserowid", MAPPING_ALIAS + "." + NEW_COLUMN_NAME);

    // Both inserts join against the mapping table, so the DELETE has to stay last; clearing it
    // first would make them copy nothing.
    db.update(stringSubstitution.substitute(constructInsertExtensionsTemplate()));
    db.update(stringSubstitution.substitute(constructInsertNameValuesTemplate()));
    db.update("DELETE FROM " + _mappingTableName);
  }

  @Override
  protected String constructInsertTemplate(String tableName, String columnNames, String selectValues, String idColumn) {
    StringBuffer buf = new StringBuffer();
    buf.append("INSERT INTO ").append(tableName).append(" (").append(columnNames).append(") ");
    buf.append("SELECT ").append(selectValues);
    buf.append(" FROM ").append(tableName).append(" ").append("t").append(", ").append(_mappingTableName)
       .append(" ").append(MAPPING_ALIAS);
    buf.append(" WHERE ").append("t").append(".").append(idColumn).append(" = ")
       .append(MAPPING_ALIAS).append(".").append(OLD_COLUMN_NAME);
    return buf.toString();
  }
}
