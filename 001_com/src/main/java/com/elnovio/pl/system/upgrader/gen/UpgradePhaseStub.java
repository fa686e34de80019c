/*
 * Implements the UpgradePhase entity's accessors on top of AbstractKeyableBeanProxy, routing each
 * property through a descriptor from UpgradePhaseStubI. The timing properties go to a
 * TimedUpgraderObjectImpl that is created on first use and wraps this entity. The phase type
 * column, the UpgradeInstance link and three child arrays go to the proxy's field, link and array
 * helpers. The arrays hold custom statements, encrypt steps and version triggers. Array removal
 * accepts either the element or its Key, and a Key is first resolved to a bean through this
 * entity's bundle. The class is abstract, so a concrete subclass supplies the rest.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.typelist.tl.UpgradeExecutionTimeType;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeCustomStatement;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;
import com.elnovio.pl.system.upgrader.UpgradeInstance;
import com.elnovio.pl.system.upgrader.UpgradeVersionTrigger;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

public abstract class UpgradePhaseStub extends AbstractKeyableBeanProxy implements UpgradePhaseStubI // base entity type "entity.KeyableBean"
{
  /**
   * Holds the timing delegate. It is null until getTimedUpgraderObjectDelegate first runs, and the
   * same instance is reused after that.
   */
  private TimedUpgraderObject _timedUpgraderObject;

  /**
   * Creates the delegate on the first call and passes this entity to it, then returns that same
   * instance on every later call. All six timing accessors below go through this method rather
   * than the field, so none of them sees the initial null.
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

  /**
   * The phase type is a typekey property, but it is read through the same field path as plain
   * columns and then cast to UpgradeExecutionTimeType.
   */
  @Override
  public UpgradeExecutionTimeType getPhaseType()
  {
    return (UpgradeExecutionTimeType)getFieldValueForCodegen(PHASETYPE_PROP.get());
  }

  @Override
  public void setPhaseType(UpgradeExecutionTimeType value)
  {
    setFieldValueForCodegen(PHASETYPE_PROP.get(), value);
  }

  @Override
  public UpgradeCustomStatement[] getUpgradeCustomStatements()
  {
    // Returns whatever array the proxy holds for this property. Nothing here turns a null or empty
    // result into anything else.
    return (UpgradeCustomStatement[]) ((UpgradeCustomStatement[]) getFieldValue(UPGRADECUSTOMSTATEMENTS_PROP.get()));
  }

  @Override
  public void addToUpgradeCustomStatements(UpgradeCustomStatement element)
  {
    addArrayElement(UPGRADECUSTOMSTATEMENTS_PROP.get(), element);
  }

  @Override
  public void removeFromUpgradeCustomStatements(Key elementID)
  {
    // The key is first loaded as a bean through this entity's bundle, so removal by ID depends on
    // that bundle being able to load the element. The overload that takes the element skips this
    // lookup.
    removeArrayElement(UPGRADECUSTOMSTATEMENTS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromUpgradeCustomStatements(UpgradeCustomStatement element)
  {
    removeArrayElement(UPGRADECUSTOMSTATEMENTS_PROP.get(), element);
  }

  @Override
  public UpgradeEncryptStep[] getUpgradeEncryptSteps()
  {
    return (UpgradeEncryptStep[]) ((UpgradeEncryptStep[]) getFieldValue(UPGRADEENCRYPTSTEPS_PROP.get()));
  }

  @Override
  public void addToUpgradeEncryptSteps(UpgradeEncryptStep element)
  {
    addArrayElement(UPGRADEENCRYPTSTEPS_PROP.get(), element);
  }

  @Override
  public void removeFromUpgradeEncryptSteps(Key elementID)
  {
    removeArrayElement(UPGRADEENCRYPTSTEPS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromUpgradeEncryptSteps(UpgradeEncryptStep element)
  {
    removeArrayElement(UPGRADEENCRYPTSTEPS_PROP.get(), element);
  }

  @Override
  public Key getUpgradeInstanceID()
  {
    // Reads the link without the extra flag and casts the result to Key, which gives the stored
    // reference rather than the linked bean.
    return (Key)getFieldValue(UPGRADEINSTANCE_PROP.get());
  }

  @Override
  public UpgradeInstance getUpgradeInstance()
  {
    // Reads the same link property with the flag set and casts the result to the UpgradeInstance
    // bean. The setter below passes the same flag.
    return (UpgradeInstance)getFieldValue(UPGRADEINSTANCE_PROP.get(), true);
  }

  @Override
  public void setUpgradeInstance(UpgradeInstance value)
  {
    setFieldValue(UPGRADEINSTANCE_PROP.get(), value, true);
  }

  @Override
  public UpgradeVersionTrigger[] getUpgradeVersionTriggers()
  {
    return (UpgradeVersionTrigger[]) ((UpgradeVersionTrigger[]) getFieldValue(UPGRADEVERSIONTRIGGERS_PROP.get()));
  }

  @Override
  public void addToUpgradeVersionTriggers(UpgradeVersionTrigger element)
  {
    addArrayElement(UPGRADEVERSIONTRIGGERS_PROP.get(), element);
  }

  @Override
  public void removeFromUpgradeVersionTriggers(Key elementID)
  {
    removeArrayElement(UPGRADEVERSIONTRIGGERS_PROP.get(), this.getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromUpgradeVersionTriggers(UpgradeVersionTrigger element)
  {
    removeArrayElement(UPGRADEVERSIONTRIGGERS_PROP.get(), element);
  }
}
