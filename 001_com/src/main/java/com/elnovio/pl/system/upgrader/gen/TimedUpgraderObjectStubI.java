/*
 * Declares the timing accessors for upgrader objects and their dynamic property descriptors.
 * Column descriptors are bound to one type, but these are created from a name alone and resolved
 * per entity type when used.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.ColumnDynPropertyInfo;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;

import gw.entity.EntityName;

import java.util.Date;

/**
 * Abstract base class for upgrades.
 */
@SuppressWarnings("all")
@EntityName(name = "entity.TimedUpgraderObject")
public interface TimedUpgraderObjectStubI
    extends Bean
{

  public final static EntityIntrinsicTypeReference<TimedUpgraderObject> TYPE = new EntityIntrinsicTypeReference<TimedUpgraderObject>("entity.TimedUpgraderObject");

  /**
   * Resolved against a concrete entity type at each access, as the stub does with its owner's
   * type.
   */
  public final static ColumnDynPropertyInfo ENDTIME_DYNPROP = new ColumnDynPropertyInfo("EndTime");

  public final static ColumnDynPropertyInfo EXECDURATION_DYNPROP = new ColumnDynPropertyInfo("ExecDuration");

  public final static ColumnDynPropertyInfo STARTTIME_DYNPROP = new ColumnDynPropertyInfo("StartTime");

  public Date getEndTime();

  public void setEndTime(Date value);

  public Integer getExecDuration();

  public void setExecDuration(Integer value);

  public Date getStartTime();

  public void setStartTime(Date value);

}
