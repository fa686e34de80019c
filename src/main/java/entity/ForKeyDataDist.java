/*
 * Describes one foreign key within a table data distribution: its name, the entity and table it
 * refers to, a count of non-null values and a ratio of foreign-key to primary-key values, plus a
 * link to a TableDataDist. Every value has a matching getter and setter.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The ForKeyDataDist entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface ForKeyDataDist extends Editable {
  EntityTypeReference<ForKeyDataDist> TYPE = new EntityIntrinsicTypeReference<ForKeyDataDist>("entity.ForKeyDataDist");
  /**
   * Only ForeignKeyTableName and the TableDataDist link have property-reference constants; the
   * other four values are reached only through their accessors.
   */
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> FOREIGNKEYTABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ForeignKeyTableName");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> TABLEDATADIST_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "TableDataDist");

  String getForeignKeyName();

  String getForeignKeyEntityName();

  String getForeignKeyTableName();

  Integer getNumNonNull();

  java.math.BigDecimal getRatioFKtoPKValues();

  TableDataDist getTableDataDist();

  void setForeignKeyEntityName(String value);

  void setForeignKeyName(String value);

  void setForeignKeyTableName(String value);

  void setNumNonNull(Integer value);

  void setRatioFKtoPKValues(java.math.BigDecimal value);

  void setTableDataDist(TableDataDist value);
}
