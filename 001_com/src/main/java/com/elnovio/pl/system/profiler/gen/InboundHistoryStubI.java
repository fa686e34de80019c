/*
 * Declares the InboundHistory entity contract, combining event, key and subtype behaviour from its
 * parent interfaces. It holds the entity type reference, one column property handle per column,
 * the added, changed and removed event names, and the accessor signatures that InboundHistoryStub
 * implements.
 */
package com.elnovio.pl.system.profiler.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.entity.EventAwareBean;
import com.elnovio.pl.system.entity.SubtypeBean;
import com.elnovio.pl.system.profiler.InboundHistory;

import gw.entity.EntityName;
import gw.lang.Blob;

import java.util.Date;

@EntityName(name="entity.InboundHistory")
public interface InboundHistoryStubI  extends EventAwareBean,KeyableBean,SubtypeBean {
  /**
   * TYPE is built from the entity name, and each handle below pairs TYPE with a column name, so
   * these strings must match the entity's columns.
   */
  public static final EntityIntrinsicTypeReference<InboundHistory> TYPE = new EntityIntrinsicTypeReference<InboundHistory>("entity.InboundHistory");
  public static final ColumnPropertyInfoCache COMPLETEDATE_PROP = new ColumnPropertyInfoCache(TYPE, "CompleteDate");
  /**
   * Declared for the ID column, with no accessor here.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
  public static final ColumnPropertyInfoCache PROFILERDATA_PROP = new ColumnPropertyInfoCache(TYPE, "ProfilerData");
  public static final ColumnPropertyInfoCache STARTDATE_PROP = new ColumnPropertyInfoCache(TYPE, "StartDate");

  /**
   * Plain event name strings, in a form that can be passed to addEvent(String).
   */
  public static final String INBOUNDHISTORYADDED_EVENT = "InboundHistoryAdded";
  public static final String INBOUNDHISTORYCHANGED_EVENT = "InboundHistoryChanged";
  public static final String INBOUNDHISTORYREMOVED_EVENT = "InboundHistoryRemoved";

    /**
     The date/time at which the inbound call completed.
     */
  public Date getCompleteDate();
  public void setCompleteDate(Date value);

    /**
     Serialized profiler data.
     */
  public Blob getProfilerData();
  public void setProfilerData(Blob value);

    /**
     The date/time at which the inbound call first started.
     */
  public Date getStartDate();
  public void setStartDate(Date value);
}
