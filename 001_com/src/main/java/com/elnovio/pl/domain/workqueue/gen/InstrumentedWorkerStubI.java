/*
 * Declares the accessor contract for the InstrumentedWorker entity and the property handles its
 * stub uses. TYPE names the entity once, and each property constant is built from TYPE plus a
 * property name. This gives the stub one shared handle per column or typekey, which it passes to
 * the proxy base on every read or write.
 */
package com.elnovio.pl.domain.workqueue.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.TypekeyPropertyInfoCache;
import com.elnovio.pl.domain.workqueue.InstrumentedWorker;

import gw.entity.EntityName;

import java.util.Date;

/**
 * The annotation's name is the same string passed to TYPE below, so both refer to one entity.
 */
@EntityName( name = "entity.InstrumentedWorker" )
public interface InstrumentedWorkerStubI extends KeyableBean
{

  /**
   * Must stay above the property constants, because interface fields initialize in textual order
   * and using TYPE before its declaration would not compile.
   */
  public static final EntityIntrinsicTypeReference<InstrumentedWorker> TYPE = new EntityIntrinsicTypeReference<InstrumentedWorker>( "entity.InstrumentedWorker" );

  public static final ColumnPropertyInfoCache APPSERVERNAME_PROP = new ColumnPropertyInfoCache( TYPE, "AppServerName" );
  public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache( TYPE, "EndTime" );
  /**
   * ID_PROP has no matching getter or setter in this interface.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache( TYPE, "ID" );
  public static final ColumnPropertyInfoCache INSTANCENUMBER_PROP = new ColumnPropertyInfoCache( TYPE, "InstanceNumber" );
  public static final ColumnPropertyInfoCache LASTNOTIFICATIONTIME_PROP = new ColumnPropertyInfoCache( TYPE, "LastNotificationTime" );
  public static final ColumnPropertyInfoCache PROFILERDATA_PROP = new ColumnPropertyInfoCache( TYPE, "ProfilerData" );
  public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache( TYPE, "StartTime" );
  /**
   * WorkQueueID uses a TypekeyPropertyInfoCache rather than a column handle, which fits its
   * BatchProcessType value. The stub still reads and writes it through the same
   * getFieldValueForCodegen and setFieldValueForCodegen path.
   */
  public static final TypekeyPropertyInfoCache WORKQUEUEID_PROP = new TypekeyPropertyInfoCache( TYPE, "WorkQueueID" );

  public String getAppServerName();

  public void setAppServerName(String value);

  public Date getEndTime();

  public void setEndTime(Date value);

  public Integer getInstanceNumber();

  public void setInstanceNumber(Integer value);

  public Date getLastNotificationTime();

  public void setLastNotificationTime(Date value);

  public gw.lang.Blob getProfilerData();

  public void setProfilerData(gw.lang.Blob value);

  public Date getStartTime();

  public void setStartTime(Date value);

  public com.elnovio.pl.system.typelist.tl.BatchProcessType getWorkQueueID();

  public void setWorkQueueID(com.elnovio.pl.system.typelist.tl.BatchProcessType value);

}
