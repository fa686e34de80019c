/*
 * Declares the statement entity's typed accessors and the static property descriptors that the
 * stub class uses to read and write fields. Each descriptor is built from TYPE plus a property
 * name, so each name must match the entity's property name exactly. The descriptor class shows the
 * field's kind: column, link or typekey.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.system.database.TableUpdateStats;
import com.elnovio.pl.system.typelist.tl.TableUpdateStatsType;
import com.elnovio.pl.system.upgrader.TableUpdateStatsStatement;

import gw.entity.EntityName;

/** 
 * The specific statement that is used to generate statistics on this table.
 */
@SuppressWarnings("all")
@EntityName(name = "entity.TableUpdateStatsStatement")
public interface TableUpdateStatsStatementStubI
    extends KeyableBean
{

  /**
   * Shared type reference for entity.TableUpdateStatsStatement. Every descriptor below is bound to
   * it, so it must be initialised first, and the textual order of these static fields guarantees
   * that.
   */
  public final static EntityIntrinsicTypeReference<TableUpdateStatsStatement> TYPE = new EntityIntrinsicTypeReference<TableUpdateStatsStatement>("entity.TableUpdateStatsStatement");

  /**
   * ID has a descriptor, but no accessor for it is declared here.
   */
  public final static ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  public final static ColumnPropertyInfoCache OBJECTNAME_PROP = new ColumnPropertyInfoCache(TYPE, "ObjectName");

  public final static LinkPropertyInfoCache TABLEUPDATESTATS_PROP = new LinkPropertyInfoCache(TYPE, "TableUpdateStats");

  public final static ColumnPropertyInfoCache UPDATESTATSSTATEMENT_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateStatsStatement");

  public final static TypekeyPropertyInfoCache UPDATESTATSTYPE_PROP = new TypekeyPropertyInfoCache(TYPE, "UpdateStatsType");

  public String getObjectName();

  public void setObjectName(String value);

  public Key getTableUpdateStatsID();

  public TableUpdateStats getTableUpdateStats();

  public void setTableUpdateStats(TableUpdateStats value);

  public String getUpdateStatsStatement();

  public void setUpdateStatsStatement(String value);

  public TableUpdateStatsType getUpdateStatsType();

  public void setUpdateStatsType(TableUpdateStatsType value);

}
