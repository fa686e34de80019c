/*
 * Declares the InstrumentedMessage entity's type reference, one ColumnPropertyInfoCache per column
 * keyed by property name, and the accessor signatures. The stub class resolves these caches with
 * get() on every read and write. The name strings here must therefore match the entity's property
 * names for the accessors to reach a field.
 */
package com.elnovio.pl.system.messaging.gen;

import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.messaging.InstrumentedMessage;

import gw.entity.EntityName;
import gw.lang.Blob;

import java.util.Date;

/**
 * Code generated interface for {@link InstrumentedMessage}
 */
@EntityName(
    name = "entity.InstrumentedMessage"
)
public interface InstrumentedMessageStubI extends KeyableBean {

  public static final EntityIntrinsicTypeReference<InstrumentedMessage> TYPE = new EntityIntrinsicTypeReference<InstrumentedMessage>("entity.InstrumentedMessage");

  public static final ColumnPropertyInfoCache DESTINATIONID_PROP = new ColumnPropertyInfoCache(TYPE, "DestinationID");

  public static final ColumnPropertyInfoCache ENDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "EndTime");

  /**
   * ID has a property constant here but no accessor declared in this interface.
   */
  public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");

  public static final ColumnPropertyInfoCache PROFILERDATA_PROP = new ColumnPropertyInfoCache(TYPE, "ProfilerData");

  public static final ColumnPropertyInfoCache STARTTIME_PROP = new ColumnPropertyInfoCache(TYPE, "StartTime");

  public Integer getDestinationID();

  void setDestinationID(Integer value);

  public Date getEndTime();

  void setEndTime(Date value);

  public Blob getProfilerData();

  void setProfilerData(Blob value);

  public Date getStartTime();

  void setStartTime(Date value);

}
