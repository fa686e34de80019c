/*
 * Declares the typed contract of the load-insert-select entity and the metadata references its
 * accessors use. TYPE names the entity, and each *_PROP constant pairs TYPE with a property name:
 * column properties use ColumnPropertyInfoCache and the two links use LinkPropertyInfoCache.
 * Implementations pass these constants to the bean's field methods, so a property name here must
 * match the entity's definition. Only the five own properties get accessors here; the others come
 * from the extended interfaces.
 */
package com.elnovio.pl.domain.staging.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;

import gw.entity.IColumnPropertyInfo;
import gw.entity.ILinkPropertyInfo;
import entity.KeyableBean;
import gw.pl.persistence.type.EntityPropertyInfoReference;
import gw.pl.persistence.type.EntityTypeReference;
import entity.LoadCommand;
import entity.LoadInsertSelect;
import entity.LoadOperation;
import entity.OrdereddLoaderObject;
import entity.TimedLoaderObject;

public interface LoadInsertSelectStubI
  extends KeyableBean, OrdereddLoaderObject, TimedLoaderObject
{
  public static final EntityTypeReference<LoadInsertSelect> TYPE =
    new EntityIntrinsicTypeReference<LoadInsertSelect>("entity.LoadInsertSelect");

  public static final EntityPropertyInfoReference<IColumnPropertyInfo> QUERY_PROP =
    new ColumnPropertyInfoCache(TYPE, "Query");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> AFFECTEDROWCOUNT_PROP =
    new ColumnPropertyInfoCache(TYPE, "AffectedRowCount");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> FKENABLINGDURATION_PROP =
    new ColumnPropertyInfoCache(TYPE, "FKEnablingDuration");
  /**
   * Links, unlike the columns above, resolve to another entity; the implementing stub also exposes
   * the raw Key stored under each of these two properties.
   */
  public static final EntityPropertyInfoReference<ILinkPropertyInfo> LOADOPERATION_PROP =
    new LinkPropertyInfoCache(TYPE, "LoadOperation");
  public static final EntityPropertyInfoReference<ILinkPropertyInfo> LOADCOMMAND_PROP =
    new LinkPropertyInfoCache(TYPE, "LoadCommand");

  /**
   * ID, PublicID, StartTime, EndTime and ExecutionOrder have no accessor declared in this
   * interface; their references are still built on the same TYPE as the entity's own columns.
   */
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> ID_PROP =
    new ColumnPropertyInfoCache(TYPE, "ID");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> PUBLICID_PROP =
    new ColumnPropertyInfoCache(TYPE, "PublicID");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> STARTTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "StartTime");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> ENDTIME_PROP =
    new ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final EntityPropertyInfoReference<IColumnPropertyInfo> EXECUTIONORDER_PROP =
    new ColumnPropertyInfoCache(TYPE, "ExecutionOrder");

  public String getQuery();
  public void setQuery(String value);

  public Long getAffectedRowCount();
  public void setAffectedRowCount(Long value);

  public Long getFKEnablingDuration();
  public void setFKEnablingDuration(Long value);

  public LoadOperation getLoadOperation();
  public void setLoadOperation(LoadOperation value);

  public LoadCommand getLoadCommand();
  public void setLoadCommand(LoadCommand value);
}
