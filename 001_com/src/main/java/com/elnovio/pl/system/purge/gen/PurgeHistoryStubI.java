/*
 * Declares the PurgeHistory entity's accessors along with static handles for its type and
 * properties, which PurgeHistoryStub hands to the base proxy. Four properties are columns:
 * EndTime, ID, Purged and StartTime. The other two are arrays, Errors of PurgeError and Records of
 * PurgeRecord, and each array has a getter, an add method and two remove methods, one taking the
 * element and one taking its Key.
 */
package com.elnovio.pl.system.purge.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ArrayPropertyInfoCache;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.purge.PurgeError;
import com.elnovio.pl.system.purge.PurgeHistory;
import com.elnovio.pl.system.purge.PurgeRecord;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name = "entity.PurgeHistory")
public interface PurgeHistoryStubI
  extends KeyableBean {

  /**
   * This is built before the property caches that refer to it. Static fields initialize in textual
   * order, so moving it below them would hand them a null type.
   */
  public static final EntityIntrinsicTypeReference<PurgeHistory> TYPE =
      new EntityIntrinsicTypeReference<PurgeHistory>("entity.PurgeHistory");

  public static final ColumnPropertyInfoCache ENDTIME_PROP =
      new ColumnPropertyInfoCache(PurgeHistoryStubI.TYPE, "EndTime");

  /**
   * Array handles are passed by the stub to getFieldValue, addArrayElement and removeArrayElement,
   * not to the column setters.
   */
  public static final ArrayPropertyInfoCache ERRORS_PROP =
      new ArrayPropertyInfoCache(PurgeHistoryStubI.TYPE, "Errors");

  public static final ColumnPropertyInfoCache ID_PROP =
      new ColumnPropertyInfoCache(PurgeHistoryStubI.TYPE, "ID");

  public static final ColumnPropertyInfoCache PURGED_PROP =
      new ColumnPropertyInfoCache(PurgeHistoryStubI.TYPE, "Purged");

  public static final ArrayPropertyInfoCache RECORDS_PROP =
      new ArrayPropertyInfoCache(PurgeHistoryStubI.TYPE, "Records");

  public static final ColumnPropertyInfoCache STARTTIME_PROP =
      new ColumnPropertyInfoCache(PurgeHistoryStubI.TYPE, "StartTime");

  public Date getEndTime();

  public void setEndTime(Date value);

  public java.lang.Boolean isPurged();

  public void setPurged(java.lang.Boolean value);

  public Date getStartTime();

  public void setStartTime(Date value);

  public PurgeError[] getErrors();

  public void addToErrors(PurgeError element);

  public void removeFromErrors(Key elementID);

  public void removeFromErrors(PurgeError element);

  public PurgeRecord[] getRecords();

  public void addToRecords(PurgeRecord element);

  public void removeFromRecords(Key elementID);

  public void removeFromRecords(PurgeRecord element);

}
