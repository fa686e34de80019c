/*
 * Declares the typed interface for an editable entity that pairs a name with an upgrade schema
 * version number. Unlike the keyable upgrade entities, it declares no ID property.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The UpgradeSchemaVersion entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface UpgradeSchemaVersion extends Editable {
  EntityTypeReference<UpgradeSchemaVersion> TYPE = new EntityIntrinsicTypeReference<UpgradeSchemaVersion>("entity.UpgradeSchemaVersion");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  /**
   * The property name matches the entity name. The getter returns a boxed `Integer`, which may be
   * null.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> UPGRADESCHEMAVERSION_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "UpgradeSchemaVersion");

  String getName();

  Integer getUpgradeSchemaVersion();
}
