/*
 * Declares the LoadRowCount entity as an Editable interface: its type reference, cached metadata
 * for the LoadCommand link and the StagingTableName column, and accessors for source and staging
 * table names, block counts and row counts.
 */
package entity;

import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.internal.gosu.parser.ExtendedType;
import gw.lang.SimplePropertyProcessing;
import gw.pl.persistence.type.EntityTypeReference;

/**
 * The LoadRowCount entity: its type, the properties callers name and their accessors.
 */
@ExtendedType
@SimplePropertyProcessing
public interface LoadRowCount extends Editable {
  /**
   * Declared ahead of the two property references that take it, because interface fields are set
   * in text order.
   */
  EntityTypeReference<LoadRowCount> TYPE = new EntityIntrinsicTypeReference<LoadRowCount>("entity.LoadRowCount");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.ILinkPropertyInfo> LOADCOMMAND_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");
  gw.pl.persistence.type.EntityPropertyInfoReference<gw.entity.IColumnPropertyInfo> STAGINGTABLENAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StagingTableName");

  /**
   * Counts come back boxed while their setters take int or long, so a caller must allow for null
   * before unboxing.
   */
  Integer getSourceBlockCount();

  Long getSourceRowCount();

  String getSourceTableName();

  Integer getStagingBlockCount();

  Long getStagingRowCount();

  String getStagingTableName();

  void setLoadCommand(LoadCommand value);

  void setSourceBlockCount(int value);

  void setSourceRowCount(long value);

  void setSourceTableName(String value);

  void setStagingBlockCount(int value);

  void setStagingRowCount(long value);

  void setStagingTableName(String value);
}
