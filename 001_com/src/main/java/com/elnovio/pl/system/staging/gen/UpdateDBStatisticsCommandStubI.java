package com.elnovio.pl.system.staging.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.system.staging.LoadCommand;
import com.elnovio.pl.system.staging.UpdateDBStatisticsCommand;

import gw.entity.EntityName;

/**
 * Represents a statistics-updating command to be executed during the
 * statistics update phases of the loader.  This is a command executed
 * throughout the load process to update the statistics of one of the
 * tables affected by the load.
 * <p>
 * PERMISSIONS    Loader
 * LOCALIZATION    N/A
 * FINDERS         N/A
 */
// WARNING! Generated code! All manual changes to this file will be lost on next generation!
@EntityName(name = "entity.UpdateDBStatisticsCommand")
public interface UpdateDBStatisticsCommandStubI extends KeyableBean {

  /**
   * Every property cache below is built from this type reference. Interface fields initialize in
   * textual order, so it must stay first.
   */
  public static EntityIntrinsicTypeReference<UpdateDBStatisticsCommand> TYPE = new EntityIntrinsicTypeReference<UpdateDBStatisticsCommand>("entity.UpdateDBStatisticsCommand");
  /**
   * Each property name string must match the entity's declared property name exactly, since the
   * stub's accessors look values up through these caches.
   */
  public static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * LoadCommand links to another entity, so it uses a link cache where the other properties use
   * column caches.
   */
  public static LinkPropertyInfoCache LOADCOMMAND_PROP = new LinkPropertyInfoCache(TYPE, "LoadCommand");
  public static ColumnPropertyInfoCache STATSCOMMAND_PROP = new ColumnPropertyInfoCache(TYPE, "StatsCommand");
  public static ColumnPropertyInfoCache TABLENAME_PROP = new ColumnPropertyInfoCache(TYPE, "TableName");

  /**
   * Key of the linked load command, available without going through the LoadCommand bean itself.
   */
  public Key getLoadCommandID();

  /**
   * The load command this statistics command belongs to.
   */
  public LoadCommand getLoadCommand();

  /**
   * The load command this statistics command belongs to.
   */
  public void setLoadCommand(LoadCommand value);

  /**
   * The command that will update the statistics for one of the
   * tables affected by the load.
   */
  public java.lang.String getStatsCommand();

  /**
   * The command that will update the statistics for one of the
   * tables affected by the load.
   */
  public void setStatsCommand(java.lang.String value);

  /**
   * The name of the table whose statistics will be updated by this command.
   */
  public java.lang.String getTableName();

  /**
   * The name of the table whose statistics will be updated by this command.
   */
  public void setTableName(java.lang.String value);
}
