/*
 * Declares a read-only view with one string column, Changes, with its reference constant and
 * getter.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The RollingUpgradeDatamodelChange entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface RollingUpgradeDatamodelChange extends Editable {
  EntityTypeReference<RollingUpgradeDatamodelChange> TYPE = new EntityIntrinsicTypeReference<RollingUpgradeDatamodelChange>("entity.RollingUpgradeDatamodelChange");
  /**
   * Built from TYPE and the name "Changes"; getChanges is the matching getter.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> CHANGES_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Changes");

  String getChanges();
}
