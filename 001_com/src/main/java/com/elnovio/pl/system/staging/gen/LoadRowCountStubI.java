/*
 * Declares the LoadRowCount entity's contract and its metadata handles. TYPE names the entity as
 * entity.LoadRowCount, and each _PROP constant pairs TYPE with one property name, so
 * LoadRowCountStub can fetch the descriptor with get() rather than passing field names as strings.
 * The abstract methods list the read and write pairs for the load command link and for the source
 * and staging counts and table names.
 */
package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;

import gw.entity.EntityName;

/**
 * Row counts of the source and staging tables for a load command.
 */
@EntityName(name="entity.LoadRowCount")
public interface LoadRowCountStubI extends KeyableBean
{
  /**
   * TYPE comes before the property constants because each of them passes TYPE to its constructor,
   * and Java rejects a forward reference to it in these initialisers.
   */
  public static final EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadRowCount> TYPE =
      new EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadRowCount>("entity.LoadRowCount");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");

  /**
   * LoadCommand is a link property, so it uses LinkPropertyInfoCache, while the plain value
   * columns below use ColumnPropertyInfoCache.
   */
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache LOADCOMMAND_PROP =
      new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCommand");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache SOURCEBLOCKCOUNT_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SourceBlockCount");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache SOURCEROWCOUNT_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SourceRowCount");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache SOURCETABLENAME_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SourceTableName");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache STAGINGBLOCKCOUNT_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StagingBlockCount");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache STAGINGROWCOUNT_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StagingRowCount");

  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache STAGINGTABLENAME_PROP =
      new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StagingTableName");

  /**
   * Returns only the key of the linked load command; getLoadCommand returns the LoadCommand object
   * itself.
   */
  public Key getLoadCommandID();

  public com.elnovio.pl.system.staging.LoadCommand getLoadCommand();

  public void setLoadCommand( com.elnovio.pl.system.staging.LoadCommand value );

  /**
   * The counts are boxed Integer values, so a caller that unboxes one must allow for null.
   */
  public java.lang.Integer getSourceBlockCount();

  public void setSourceBlockCount( java.lang.Integer value );

  public java.lang.Integer getSourceRowCount();

  public void setSourceRowCount( java.lang.Integer value );

  public java.lang.String getSourceTableName();

  public void setSourceTableName( java.lang.String value );

  public java.lang.Integer getStagingBlockCount();

  public void setStagingBlockCount( java.lang.Integer value );

  public java.lang.Integer getStagingRowCount();

  public void setStagingRowCount( java.lang.Integer value );

  public java.lang.String getStagingTableName();

  public void setStagingTableName( java.lang.String value );
}
