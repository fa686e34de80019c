/*
 * Stores start time, end time and execution duration for an owning upgrader bean as an aspect.
 * Each accessor resolves its dynamic property descriptor against the owner's runtime entity type,
 * so the same code serves every owner type. It then reads or writes through the codegen
 * field-value methods.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.pl.system.entity.aspect.AspectBase;
import com.elnovio.pl.system.entity.proxy.BeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;

import gw.entity.IEntityType;

import java.util.Date;

/** 
 * Abstract base class for upgrades.
 */
@SuppressWarnings("all")
public abstract class TimedUpgraderObjectStub
    extends AspectBase
    implements TimedUpgraderObjectStubI
{

  /**
   * The cast requires the owner to be a BeanProxy at runtime; otherwise a ClassCastException is
   * thrown.
   */
  protected TimedUpgraderObjectStub(TimedUpgraderObject owner) {
    super((BeanProxy) (owner));
  }

  public IEntityType getEntityIntrinsicType() {
    return TimedUpgraderObjectStubI.TYPE.get();
  }

  public TimedUpgraderObject getOwner() {
    return (TimedUpgraderObject)super.getOwner();
  }

  public Date getEndTime() {
    // The lookup uses the owner's entity type, not this aspect's TYPE.
    return (Date)getFieldValueForCodegen(ENDTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setEndTime(Date value) {
    setFieldValueForCodegen(ENDTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public Integer getExecDuration() {
    return (Integer)getFieldValueForCodegen(EXECDURATION_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setExecDuration(Integer value) {
    setFieldValueForCodegen(EXECDURATION_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

  public Date getStartTime() {
    return (Date)getFieldValueForCodegen(STARTTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()));
  }

  public void setStartTime(Date value) {
    setFieldValueForCodegen(STARTTIME_DYNPROP.get(getOwner().getEntityIntrinsicType()), value);
  }

}
