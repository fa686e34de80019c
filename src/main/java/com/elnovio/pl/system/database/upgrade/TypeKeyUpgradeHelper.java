/*
 * Looks up typekey IDs for a typelist during a database upgrade. Both public lookups turn the
 * typelist name into a prefixed table name and try the in-memory data model's typelist table
 * first. When the data model has no such table, they query the read-only before-upgrade table on
 * its typecode and ID columns. The entity-type overload works out the subtype's typelist table
 * name and typecode, then delegates to the string overload.
 */
package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.datamodel.DBTypeListTable;
import com.elnovio.pl.system.database.metadata.typelist.TypeListTableMetadata;
import com.elnovio.pl.system.database.schema.SchemaConstants;
import com.elnovio.pl.system.internal.InternalMethods;

import gw.api.database.Relop;
import gw.api.database.upgrade.before.IBeforeUpgradeReadOnlyTable;
import gw.api.database.upgrade.before.IBeforeUpgradeSelectBuilder;
import gw.entity.IEntityType;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeKeyUpgradeHelper {
  private TypeKeyUpgradeHelper() {}

  /**
   * Rejects any subtype whose root type is final, since such types have no subtype typelist.
   * Otherwise it returns whatever the string overload returns, including null when the database
   * fallback finds no matching row.
   */
  public static Integer getTypeKeyID(IEntityType subtype) {
    if (subtype.getRootType().isFinal_Entity()) {
      throw new IllegalArgumentException("Entity type " + subtype.getRelativeName() + " does not have an associated typelist");
    }

    return getTypeKeyID(SchemaConstants.getConstants().getTypeListTableName(InternalMethods.asIEntityTypeInternal(subtype).getSubtypeTypeList()), subtype.getSubtypeTypeKey().getCode());
  }

  /**
   * Throws when neither the data model nor the database has the table. When the data model has the
   * table, its answer is returned as-is and the database is never consulted.
   */
  public static Integer getTypeKeyID(String typeList, String typeCode) {
    String tableName = getTypelistTableName(typeList);

    //Get everything we know from DBTypeListTables
    DBTypeListTable typeListTable = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTableByTableName(tableName);
    if (typeListTable != null) {
      return typeListTable.getTypeKeyID(typeCode);
    }

    //Else defer to the database
    IBeforeUpgradeReadOnlyTable table = getTable(tableName);
    if (!table.exists()) {
      throw new IllegalArgumentException("No typelist " + typeList + " found and no table " + tableName + " found.");
    }
    IBeforeUpgradeSelectBuilder select = table.query();

    select.compare(TypeListTableMetadata.getInstance().getTypecodeColumn().getName(), Relop.Equals, typeCode);
    // Only the ID column is read, so each row is a one-element array.
    List<Object[]> rows = select.read(TypeListTableMetadata.getInstance().getIdColumn().getName());

    if (rows.size() == 0) {
      return null;
    }
    // Typecodes are expected to be unique within a typelist; with assertions disabled, a duplicate
    // would silently use the first row.
    assert rows.size() == 1 : "Expected to read at most one row from typeList "+typeList+" (table "+tableName+") for typeCode "+typeCode+", but read: "+rows.size();

    // The ID comes back as a Long and is narrowed to int, so a value outside int range would wrap.
    return ((Long) rows.get(0)[0]).intValue();
  }

  /**
   * Returns a typecode-to-ID map for the whole typelist, or an immutable empty map when the table
   * exists but has no rows; throws when no table is found.
   */
  public static Map<String, Integer> getTypeKeys(String typeList) {
    String tableName = getTypelistTableName(typeList);

    //Get everything we know from DBTypeListTables
    DBTypeListTable typeListTable = DatabaseDependencies.getDatabase().getDataModel().getDBTypeListTableByTableName(tableName);
    if (typeListTable != null) {
      return typeListTable.getTypeKeyIDs();
    }

    //Else defer to the database
    IBeforeUpgradeReadOnlyTable table = getTable(tableName);
    if (!table.exists()) {
      throw new IllegalArgumentException("No typelist " + typeList + " found and no table " + tableName + " found.");
    }
    IBeforeUpgradeSelectBuilder select = table.query();

    // Selecting typecode then ID fixes the row layout used below: index 0 is the code and index 1
    // is the ID.
    List<Object[]> rows = select.read(TypeListTableMetadata.getInstance().getTypecodeColumn().getName(), TypeListTableMetadata.getInstance().getIdColumn().getName());

    if (rows.size() == 0) {
      return Collections.emptyMap();
    }

    Map<String, Integer> typeKeyIDs = new HashMap<String, Integer>(rows.size());
    for (Object[] row : rows) {
      // A repeated typecode would overwrite the earlier entry.
      typeKeyIDs.put((String) row[0], ((Long) row[1]).intValue());
    }
    return typeKeyIDs;
  }

  /**
   * Adds the typelist table prefix unless the name already starts with it, so both forms give the
   * same table; if the prefix were 'pfx_', both 'Foo' and 'pfx_Foo' would yield 'pfx_Foo'.
   */
  private static String getTypelistTableName(String typeList) {
    String tableName;
    if (typeList.startsWith(SchemaConstants.getConstants().getTypeListTablePrefixWith_())) {
      tableName = typeList;
    } else {
      tableName = SchemaConstants.getConstants().getTypeListTablePrefixWith_() + typeList;
    }
    return tableName;
  }

  /**
   * A second, upgrade-specific naming step is applied here on top of the typelist prefix; it is
   * used only on the database fallback path, not for the data-model lookup.
   */
  private static IBeforeUpgradeReadOnlyTable getTable(String tableName) {
    tableName = UpgradeTableNameUtil.getTableNameWithPrefix(tableName);
    return BeforeUpgradeTableInternalImplDoNotUse.get(tableName);
  }
}
