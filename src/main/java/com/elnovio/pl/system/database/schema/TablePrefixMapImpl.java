/*
 * Looks up which table prefix a data model entity uses, by entity name. init() registers a new
 * instance with DatabaseDependencies. start() must run before tablePrefixFor, because it builds an
 * immutable name-to-prefix map from every TablePrefixOverrides found through ServiceLoader, and
 * stop() clears that map. Entities named by no override get DEFAULT.
 */
package com.elnovio.pl.system.database.schema;

import com.google.common.collect.ImmutableMap;
import com.elnovio.commons.metadata.schema.dm2.EntityNodeBase;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.dependency.Startable;

import java.util.Map;
import java.util.ServiceLoader;

public class TablePrefixMapImpl implements TablePrefixMap, Startable {
  private Map<String, TablePrefix> _tablePrefixByEntityName;

  private TablePrefixMapImpl() {
  }

  public static void init() {
    DatabaseDependencies.setTablePrefixMap(new TablePrefixMapImpl());
  }

  @Override
  public TablePrefix tablePrefixFor(EntityNodeBase entity) {
    return _tablePrefixByEntityName.getOrDefault(entity.getEntityName(), TablePrefix.DEFAULT);
  }

  @Override
  public void start() throws Exception {
    ImmutableMap.Builder<String, TablePrefix> mapBuilder = ImmutableMap.builder();
    for (TablePrefixOverrides tablePrefixOverrides : ServiceLoader.load(TablePrefixOverrides.class)) {
      // Guava's ImmutableMap builder rejects duplicate keys when build() is called, so an entity
      // listed twice, for example with both BASE and EXTENSION, makes start() throw.
      tablePrefixOverrides.entitiesWithBasePrefix().forEach(entity -> mapBuilder.put(entity, TablePrefix.BASE));
      tablePrefixOverrides.entitiesWithExtensionPrefix().forEach(entity -> mapBuilder.put(entity, TablePrefix.EXTENSION));
    }

    _tablePrefixByEntityName = mapBuilder.build();
  }

  @Override
  public void stop() throws Exception {
    _tablePrefixByEntityName = null;
  }
}
