/*
 * Implements the UpgradeStep entity accessors on AbstractKeyableBeanProxy. The step number, name,
 * table and column names, detailed info, final-step flag and owning UpgradeInstance link all go
 * through the proxy's field helpers, using descriptors from UpgradeStepStubI. Start, end and
 * duration go to a TimedUpgraderObjectImpl that is created on first use around this entity. The
 * class is abstract.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

public abstract class UpgradeStepStub extends AbstractKeyableBeanProxy implements UpgradeStepStubI // base entity type "entity.KeyableBean"
{
  /**
   * Null until it is first requested. After that, one delegate serves every timing call for this
   * entity.
   */
  private TimedUpgraderObject _timedUpgraderObject;

  /**
   * Builds the delegate on first use, bound to this entity, and caches it. The timing overrides
   * call this method and never read the field directly, so they never see null.
   */
  public TimedUpgraderObject getTimedUpgraderObjectDelegate()
  {
    if ( _timedUpgraderObject == null )
    {
      _timedUpgraderObject = new TimedUpgraderObjectImpl( this );
    }
    return _timedUpgraderObject;
  }

  @Override
  public Date getEndTime()
  {
    return getTimedUpgraderObjectDelegate().getEndTime();
  }

  @Override
  public Integer getExecDuration()
  {
    return getTimedUpgraderObjectDelegate().getExecDuration();
  }

  @Override
  public Date getStartTime()
  {
    return getTimedUpgraderObjectDelegate().getStartTime();
  }

  @Override
  public void setEndTime( Date endTime )
  {
    getTimedUpgraderObjectDelegate().setEndTime( endTime );
  }

  @Override
  public void setExecDuration( Integer execDuration )
  {
    getTimedUpgraderObjectDelegate().setExecDuration( execDuration );
  }

  @Override
  public void setStartTime( Date startTime )
  {
    getTimedUpgraderObjectDelegate().setStartTime( startTime );
  }

  @Override
  public String getColumnName()
  {
    return (String)getFieldValueForCodegen(COLUMNNAME_PROP.get());
  }

  @Override
  public void setColumnName(String value)
  {
    setFieldValueForCodegen(COLUMNNAME_PROP.get(), value);
  }

  @Override
  public String getDetailedInfo()
  {
    return (String)getFieldValueForCodegen(DETAILEDINFO_PROP.get());
  }

  @Override
  public void setDetailedInfo(String value)
  {
    setFieldValueForCodegen(DETAILEDINFO_PROP.get(), value);
  }

  /**
   * Returns the stored value cast to a boxed Boolean. A caller that unboxes it must handle null.
   */
  @Override
  public Boolean isFinalStep()
  {
    return (Boolean)getFieldValueForCodegen(FINALSTEP_PROP.get());
  }

  @Override
  public void setFinalStep(Boolean value)
  {
    setFieldValueForCodegen(FINALSTEP_PROP.get(), value);
  }

  @Override
  public String getName()
  {
    return (String)getFieldValueForCodegen(NAME_PROP.get());
  }

  @Override
  public void setName(String value)
  {
    setFieldValueForCodegen(NAME_PROP.get(), value);
  }

  /**
   * This is only a stored integer. Nothing in this class assigns step numbers or checks their
   * order.
   */
  @Override
  public Integer getStepNumber()
  {
    return (Integer)getFieldValueForCodegen(STEPNUMBER_PROP.get());
  }

  @Override
  public void setStepNumber(Integer value)
  {
    setFieldValueForCodegen(STEPNUMBER_PROP.get(), value);
  }

  @Override
  public String getTableName()
  {
    return (String)getFieldValueForCodegen(TABLENAME_PROP.get());
  }

  @Override
  public void setTableName(String value)
  {
    setFieldValueForCodegen(TABLENAME_PROP.get(), value);
  }

  @Override
  public Key getUpgradeInstanceID()
  {
    // Reads the link without the flag, which gives the Key rather than the bean.
    return (Key)getFieldValue(UPGRADEINSTANCE_PROP.get());
  }

  @Override
  public UpgradeInstance getUpgradeInstance()
  {
    // Reads the same link with the flag set, which gives the UpgradeInstance bean. The setter
    // below passes the same flag.
    return (UpgradeInstance)getFieldValue(UPGRADEINSTANCE_PROP.get(), true);
  }

  @Override
  public void setUpgradeInstance(UpgradeInstance value)
  {
    setFieldValue(UPGRADEINSTANCE_PROP.get(), value, true);
  }
}
