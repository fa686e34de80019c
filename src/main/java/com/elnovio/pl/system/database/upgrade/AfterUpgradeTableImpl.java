package com.elnovio.pl.system.database.upgrade;

import com.elnovio.pl.system.database.metadata.TableMetadata;
import com.elnovio.pl.system.database.query.InsertSelectBuilder;
import com.elnovio.pl.system.database.query.UpdateBuilder;

import gw.api.database.IInsertSelectBuilder;
import gw.api.database.IUpdateBuilder;
import gw.api.database.Query;
import gw.api.database.upgrade.after.IAfterUpgradeColumn;
import gw.api.database.upgrade.after.IAfterUpgradeTable;
import gw.entity.IEntityType;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import java.util.HashMap;
import java.util.Map;

/**
 * The after-upgrade table. Structural changes go to the before-upgrade table of the same name;
 * rows are read and written through the entity type of the upgraded data model, when the table
 * was looked up by its entity type.
 */
public final class AfterUpgradeTableImpl<T extends Bean> implements IAfterUpgradeTable<T> {
  private static Map<String, AfterUpgradeTableImpl<?>> _tablesByName = null;

  private final BeforeUpgradeTableInternalImplDoNotUse _table;
  private IEntityType _type;

  private AfterUpgradeTableImpl(String tableNameWithPrefix) {
    _table = BeforeUpgradeTableInternalImplDoNotUse.get(tableNameWithPrefix);
  }

  /**
   * Discards every registered table, so the next upgrade starts afresh.
   */
  public static void clear() {
    _tablesByName = null;
  }

  /**
   * Returns the single registered table for a name, creating and registering it on first use.
   */
  public static AfterUpgradeTableImpl<Bean> get(String tableNameWithPrefix) {
    ArgCheck.nonNull(tableNameWithPrefix, "tableNameWithPrefix");
    if (_tablesByName == null) {
      _tablesByName = new HashMap<>();
    }
    @SuppressWarnings("unchecked")
    AfterUpgradeTableImpl<Bean> table = (AfterUpgradeTableImpl<Bean>) _tablesByName.get(tableNameWithPrefix);
    if (table == null) {
      table = new AfterUpgradeTableImpl<>(tableNameWithPrefix);
      _tablesByName.put(tableNameWithPrefix, table);
    }
    return table;
  }

  /**
   * Returns the registered table of an entity type, whose rows can then be queried and changed.
   */
  public static AfterUpgradeTableImpl<Bean> get(IEntityType type) {
    ArgCheck.nonNull(type, "type");
    AfterUpgradeTableImpl<Bean> table = get(TableMetadata.getTableName(type));
    table._type = type;
    return table;
  }

  public String getName() {
    return _table.getName();
  }

  public boolean exists() {
    return _table.exists();
  }

  public IAfterUpgradeTable<T> drop() {
    _table.drop();
    return this;
  }

  public IAfterUpgradeTable<T> rename(String newTableName) {
    _table.rename(newTableName);
    return this;
  }

  public IAfterUpgradeColumn getColumn(String name) {
    return _table.getColumn(name);
  }

  public IAfterUpgradeTable<T> dropColumns(IAfterUpgradeColumn... columns) {
    _table.dropColumns(columns);
    return this;
  }

  @SuppressWarnings("unchecked")
  public Query<T> query() {
    return new Query<T>(_type);
  }

  public IUpdateBuilder update() {
    return new UpdateBuilder(_type);
  }

  public IInsertSelectBuilder insertSelect(IAfterUpgradeTable<?> from) {
    return new InsertSelectBuilder(_type, ((AfterUpgradeTableImpl<?>) from)._type);
  }
}
