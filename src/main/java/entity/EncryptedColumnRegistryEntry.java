/*
 * Declares an editable entity contract that exposes a table name and a column name, with property
 * references bound to its own TYPE.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The EncryptedColumnRegistryEntry entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface EncryptedColumnRegistryEntry extends Editable {
  EntityTypeReference<EncryptedColumnRegistryEntry> TYPE = new EntityIntrinsicTypeReference<EncryptedColumnRegistryEntry>("entity.EncryptedColumnRegistryEntry");
  /**
   * These references take TYPE plus a property name, unlike the type-free DYNPROP references in
   * Editable, which take only names.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> COLUMNNAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ColumnName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> TABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "TableName");

  String getColumnName();

  String getTableName();
}
