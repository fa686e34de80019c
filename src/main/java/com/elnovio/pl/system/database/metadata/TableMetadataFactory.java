/*
 * Startable contract for finding table metadata by entity type, property or table name, and for
 * listing root, persistent and dependency-safe ordered tables; implemented by
 * TableMetadataFactoryImpl.
 */
package com.elnovio.pl.system.database.metadata;

import com.elnovio.pl.system.dependency.Startable;

import gw.entity.IEntityType;
import gw.lang.reflect.IPropertyInfo;

import java.util.Collection;
import java.util.List;

public interface TableMetadataFactory extends Startable
  {
    TableMetadata getTableMetadata(IEntityType type);

    DBColumnMetadata getColumn(IPropertyInfo entityPropertyInfo);

    Collection<TableMetadata> getRootTables();

    TableMetadata getRootTypeForTableName(String tableName);

    Collection<TableMetadata> getPersistentTables();

    List<TableMetadata> getSafelyOrderedPersistentTables();
  }
