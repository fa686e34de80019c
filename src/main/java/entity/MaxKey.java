/*
 * Declares the MaxKey entity as a read-only view. TYPE is resolved by the name "entity.MaxKey",
 * and three column property references are keyed by column name. There is one getter for each of
 * those three columns, and no setters are declared here.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The MaxKey entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface MaxKey extends gw.pl.persistence.core.Bean {
  EntityTypeReference<MaxKey> TYPE = new EntityIntrinsicTypeReference<MaxKey>("entity.MaxKey");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> ENTITYTABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EntityTableName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> LOCKINGCOLUMN_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "LockingColumn");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> MAXKEY_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "MaxKey");

  /**
   * Returns a primitive long, so it cannot report a missing value as null. The Integer locking
   * column can.
   */
  long getMaxKey();

  String getEntityTableName();

  Integer getLockingColumn();
}
