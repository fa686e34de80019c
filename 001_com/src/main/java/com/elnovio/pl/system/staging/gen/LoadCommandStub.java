/*
 * Exposes a load-command entity's fields as typed Java accessors, on top of a generic bean proxy
 * that stores values per property. Start and end times go to a timed-loader delegate that is built
 * lazily. Every other accessor calls get() on a property descriptor, passes it to an inherited
 * field-value method and casts the result. Array properties such as steps, callbacks and row
 * counts share one pattern: a getter for the whole array, an add method, and two remove overloads,
 * one taking the element and one taking its Key. The calling user is a single link that can be
 * read either as a Key or as a user bean.
 */
package com.elnovio.pl.system.staging.gen;

abstract public class LoadCommandStub extends com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy implements com.elnovio.pl.system.staging.gen.LoadCommandStubI
{
  /**
   * Built on first use by getTimedLoaderObjectDelegate and then kept for the life of this proxy;
   * the shown accessors never read it directly.
   */
  private com.elnovio.pl.system.staging.TimedLoaderObject _timedLoaderObject;

  /**
   * Builds the delegate with this proxy as its argument, so the delegate acts on this same bean;
   * every later call returns the instance built by the first one.
   */
  public com.elnovio.pl.system.staging.TimedLoaderObject getTimedLoaderObjectDelegate() {
    if (_timedLoaderObject == null) {
      _timedLoaderObject = new com.elnovio.pl.system.staging.impl.TimedLoaderObjectImpl(this);
    }
    return _timedLoaderObject;
  }

  /**
   * The four time accessors hold no state of their own; each forwards to the delegate, which is
   * created here if no earlier call has built it.
   */
  @Override
  public java.util.Date getEndTime() {
    return getTimedLoaderObjectDelegate().getEndTime();
  }

  @Override
  public java.util.Date getStartTime() {
    return getTimedLoaderObjectDelegate().getStartTime();
  }

  @Override
  public void setEndTime(java.util.Date endTime) {
    getTimedLoaderObjectDelegate().setEndTime(endTime);
  }

  @Override
  public void setStartTime(java.util.Date startTime) {
    getTimedLoaderObjectDelegate().setStartTime(startTime);
  }


  /**
   * The cast assumes the stored value for this property is an array of LoadCallback; a value of
   * another type fails with ClassCastException here.
   */
  @Override
  public com.elnovio.pl.system.staging.LoadCallback[] getCallbacks()
  {
    return (com.elnovio.pl.system.staging.LoadCallback[])(com.elnovio.pl.system.staging.LoadCallback[])getFieldValue(CALLBACKS_PROP.get());
  }

  @Override
  public void addToCallbacks(com.elnovio.pl.system.staging.LoadCallback element)
  {
    addArrayElement(CALLBACKS_PROP.get(), element);
  }

  /**
   * Resolves the Key to a bean through the current bundle, then removes it exactly as the element
   * overload below does, so both forms end in removeArrayElement on the same property.
   */
  @Override
  public void removeFromCallbacks(com.elnovio.commons.entity.Key elementID)
  {
    removeArrayElement(CALLBACKS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromCallbacks(com.elnovio.pl.system.staging.LoadCallback element)
  {
    removeArrayElement(CALLBACKS_PROP.get(), element);
  }

  /**
   * Reads the calling-user link without the extra flag and casts the result to a Key;
   * getCallingUser reads the same property with the flag set and casts to the user bean instead.
   */
  @Override
  public com.elnovio.commons.entity.Key getCallingUserID()
  {
    return (com.elnovio.commons.entity.Key)getFieldValue(CALLINGUSER_PROP.get());
  }

  /**
   * Both setters write the one calling-user property, so a value stored through one of them
   * replaces whatever the other stored.
   */
  @Override
  public void setCallingUserID(com.elnovio.commons.entity.Key value)
  {
    setFieldValue(CALLINGUSER_PROP.get(), value);
  }

  @Override
  public com.elnovio.pl.domain.community.UserBase getCallingUser()
  {
    return (com.elnovio.pl.domain.community.UserBase)getFieldValue(CALLINGUSER_PROP.get(), true);
  }

  @Override
  public void setCallingUser(com.elnovio.pl.domain.community.UserBase value)
  {
    setFieldValue(CALLINGUSER_PROP.get(), value, true);
  }

  /**
   * Plain column values, here the command type, description and error count, go through the
   * ForCodegen variants, while array and link properties use getFieldValue and the array helpers.
   */
  @Override
  public typekey.LoadCommandType getCommandType()
  {
    return (typekey.LoadCommandType)getFieldValueForCodegen(COMMANDTYPE_PROP.get());
  }

  @Override
  public void setCommandType(typekey.LoadCommandType value)
  {
    setFieldValueForCodegen(COMMANDTYPE_PROP.get(), value);
  }

  @Override
  public java.lang.String getDescription()
  {
    return (java.lang.String)getFieldValueForCodegen(DESCRIPTION_PROP.get());
  }

  @Override
  public void setDescription(java.lang.String value)
  {
    setFieldValueForCodegen(DESCRIPTION_PROP.get(), value);
  }

  @Override
  public com.elnovio.pl.system.staging.LoadEncryptTable[] getEncryptTables()
  {
    return (com.elnovio.pl.system.staging.LoadEncryptTable[])(com.elnovio.pl.system.staging.LoadEncryptTable[])getFieldValue(ENCRYPTTABLES_PROP.get());
  }

  @Override
  public void addToEncryptTables(com.elnovio.pl.system.staging.LoadEncryptTable element)
  {
    addArrayElement(ENCRYPTTABLES_PROP.get(), element);
  }

  @Override
  public void removeFromEncryptTables(com.elnovio.commons.entity.Key elementID)
  {
    removeArrayElement(ENCRYPTTABLES_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromEncryptTables(com.elnovio.pl.system.staging.LoadEncryptTable element)
  {
    removeArrayElement(ENCRYPTTABLES_PROP.get(), element);
  }

  /**
   * The count is a boxed Integer; unboxing it into an int throws NullPointerException when the
   * stored value is null.
   */
  @Override
  public java.lang.Integer getErrorCount()
  {
    return (java.lang.Integer)getFieldValueForCodegen(ERRORCOUNT_PROP.get());
  }

  @Override
  public void setErrorCount(java.lang.Integer value)
  {
    setFieldValueForCodegen(ERRORCOUNT_PROP.get(), value);
  }

  /**
   * Insert selects, integrity checks, parameter pairs, row counts, steps and statistics commands
   * repeat the callbacks pattern; only the property descriptor and the element type change.
   */
  @Override
  public com.elnovio.pl.system.staging.LoadInsertSelect[] getInsertSelects()
  {
    return (com.elnovio.pl.system.staging.LoadInsertSelect[])(com.elnovio.pl.system.staging.LoadInsertSelect[])getFieldValue(INSERTSELECTS_PROP.get());
  }

  @Override
  public void addToInsertSelects(com.elnovio.pl.system.staging.LoadInsertSelect element)
  {
    addArrayElement(INSERTSELECTS_PROP.get(), element);
  }

  @Override
  public void removeFromInsertSelects(com.elnovio.commons.entity.Key elementID)
  {
    removeArrayElement(INSERTSELECTS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromInsertSelects(com.elnovio.pl.system.staging.LoadInsertSelect element)
  {
    removeArrayElement(INSERTSELECTS_PROP.get(), element);
  }

  @Override
  public com.elnovio.pl.system.staging.LoadIntegrityCheck[] getIntegrityChecks()
  {
    return (com.elnovio.pl.system.staging.LoadIntegrityCheck[])(com.elnovio.pl.system.staging.LoadIntegrityCheck[])getFieldValue(INTEGRITYCHECKS_PROP.get());
  }

  @Override
  public void addToIntegrityChecks(com.elnovio.pl.system.staging.LoadIntegrityCheck element)
  {
    addArrayElement(INTEGRITYCHECKS_PROP.get(), element);
  }

  @Override
  public void removeFromIntegrityChecks(com.elnovio.commons.entity.Key elementID)
  {
    removeArrayElement(INTEGRITYCHECKS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromIntegrityChecks(com.elnovio.pl.system.staging.LoadIntegrityCheck element)
  {
    removeArrayElement(INTEGRITYCHECKS_PROP.get(), element);
  }

  /**
   * Name-value parameters are held as LoadParameter elements in an array property, and no accessor
   * here looks a parameter up by name.
   */
  @Override
  public com.elnovio.pl.system.staging.LoadParameter[] getParameterNameValuePairs()
  {
    return (com.elnovio.pl.system.staging.LoadParameter[])(com.elnovio.pl.system.staging.LoadParameter[])getFieldValue(PARAMETERNAMEVALUEPAIRS_PROP.get());
  }

  @Override
  public void addToParameterNameValuePairs(com.elnovio.pl.system.staging.LoadParameter element)
  {
    addArrayElement(PARAMETERNAMEVALUEPAIRS_PROP.get(), element);
  }

  @Override
  public void removeFromParameterNameValuePairs(com.elnovio.commons.entity.Key elementID)
  {
    removeArrayElement(PARAMETERNAMEVALUEPAIRS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromParameterNameValuePairs(com.elnovio.pl.system.staging.LoadParameter element)
  {
    removeArrayElement(PARAMETERNAMEVALUEPAIRS_PROP.get(), element);
  }

  @Override
  public com.elnovio.pl.system.staging.LoadRowCount[] getRowCounts()
  {
    return (com.elnovio.pl.system.staging.LoadRowCount[])(com.elnovio.pl.system.staging.LoadRowCount[])getFieldValue(ROWCOUNTS_PROP.get());
  }

  @Override
  public void addToRowCounts(com.elnovio.pl.system.staging.LoadRowCount element)
  {
    addArrayElement(ROWCOUNTS_PROP.get(), element);
  }

  @Override
  public void removeFromRowCounts(com.elnovio.commons.entity.Key elementID)
  {
    removeArrayElement(ROWCOUNTS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromRowCounts(com.elnovio.pl.system.staging.LoadRowCount element)
  {
    removeArrayElement(ROWCOUNTS_PROP.get(), element);
  }

  @Override
  public com.elnovio.pl.system.staging.LoadStep[] getSteps()
  {
    return (com.elnovio.pl.system.staging.LoadStep[])(com.elnovio.pl.system.staging.LoadStep[])getFieldValue(STEPS_PROP.get());
  }

  @Override
  public void addToSteps(com.elnovio.pl.system.staging.LoadStep element)
  {
    addArrayElement(STEPS_PROP.get(), element);
  }

  @Override
  public void removeFromSteps(com.elnovio.commons.entity.Key elementID)
  {
    removeArrayElement(STEPS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromSteps(com.elnovio.pl.system.staging.LoadStep element)
  {
    removeArrayElement(STEPS_PROP.get(), element);
  }

  /**
   * As with the other arrays, the getter returns the whole array; adding or removing one command
   * goes through addArrayElement or removeArrayElement rather than through a setter.
   */
  @Override
  public com.elnovio.pl.system.staging.UpdateDBStatisticsCommand[] getUpdateDBStatisticsCommands()
  {
    return (com.elnovio.pl.system.staging.UpdateDBStatisticsCommand[])(com.elnovio.pl.system.staging.UpdateDBStatisticsCommand[])getFieldValue(UPDATEDBSTATISTICSCOMMANDS_PROP.get());
  }

  @Override
  public void addToUpdateDBStatisticsCommands(com.elnovio.pl.system.staging.UpdateDBStatisticsCommand element)
  {
    addArrayElement(UPDATEDBSTATISTICSCOMMANDS_PROP.get(), element);
  }

  /**
   * Key-based removal loads the bean first, so the bundle must be able to resolve the Key before
   * removeArrayElement receives it.
   */
  @Override
  public void removeFromUpdateDBStatisticsCommands(com.elnovio.commons.entity.Key elementID)
  {
    removeArrayElement(UPDATEDBSTATISTICSCOMMANDS_PROP.get(), getBundle().loadBean(elementID));
  }

  @Override
  public void removeFromUpdateDBStatisticsCommands(com.elnovio.pl.system.staging.UpdateDBStatisticsCommand element)
  {
    removeArrayElement(UPDATEDBSTATISTICSCOMMANDS_PROP.get(), element);
  }
}
