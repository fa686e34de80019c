/*
 * Generated contract of the LoadCallbackResult entity. It binds the interface to its entity name,
 * defines one static property cache per stored column or link, and declares accessors for the
 * fields that the stub reads directly. It extends KeyableBean, OrdereddLoaderObject and
 * TimedLoaderObject, and the stubs serve ExecutionOrder, StartTime and EndTime through delegates.
 */
package com.elnovio.pl.system.staging.gen;

@gw.entity.EntityName(name="entity.LoadCallbackResult")

public interface LoadCallbackResultStubI
    extends com.elnovio.commons.entity.KeyableBean,
        com.elnovio.pl.system.staging.OrdereddLoaderObject,
        com.elnovio.pl.system.staging.TimedLoaderObject
{
  /**
   * Every property cache below is constructed from TYPE. Interface fields are initialised in
   * textual order, so TYPE must stay declared before them.
   */
  public static final com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadCallbackResult> TYPE = new com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference<com.elnovio.pl.system.staging.LoadCallbackResult>("entity.LoadCallbackResult");
  /**
   * Each cache pairs TYPE with a property name string. The stub calls get() on a cache to obtain
   * the key for every field read and write.
   */
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache AFFECTEDROWCOUNT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "AffectedRowCount");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ENDTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "EndTime");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache EXECUTIONORDER_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ExecutionOrder");
  /**
   * The ID, ENDTIME, EXECUTIONORDER and STARTTIME caches have no accessor declared in this
   * interface; their accessors come from the extended interfaces.
   */
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache ID_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "ID");
  /**
   * LOADCALLBACK_PROP is the only link cache here; all the others are column caches.
   */
  public static final com.elnovio.commons.metadata.types.LinkPropertyInfoCache LOADCALLBACK_PROP = new com.elnovio.commons.metadata.types.LinkPropertyInfoCache(TYPE, "LoadCallback");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache NAME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "Name");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache SQLTEXT_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "SQLText");
  public static final com.elnovio.commons.metadata.types.ColumnPropertyInfoCache STARTTIME_PROP = new com.elnovio.commons.metadata.types.ColumnPropertyInfoCache(TYPE, "StartTime");

  public java.lang.Integer getAffectedRowCount();

  public void setAffectedRowCount(java.lang.Integer value);

  /**
   * Foreign key to entity.LoadCallback
   */
  public com.elnovio.commons.entity.Key getLoadCallbackID();

  /**
   * Foreign key to entity.LoadCallback
   */
  public com.elnovio.pl.system.staging.LoadCallback getLoadCallback();

  /**
   * The setter takes the entity, but no setter exists for the ID; the key is read back through
   * getLoadCallbackID.
   */
  public void setLoadCallback(com.elnovio.pl.system.staging.LoadCallback value);

  public java.lang.String getName();

  public void setName(java.lang.String value);

  public java.lang.String getSQLText();

  public void setSQLText(java.lang.String value);

}
