/*
 * Gives the UpgradeEncryptChunk entity typed accessors. Its ChunkSize column and
 * UpgradeEncryptStep link are read and written through the inherited field store using the *_PROP
 * caches. The StartTime, EndTime and ExecDuration accessors are all forwarded to one
 * TimedUpgraderObjectImpl delegate built around this entity. That delegate is created on first
 * use, so any timing call may construct it.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeEncryptStep;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

/**
 * This is the generated stub definition for UpgradeEncryptChunk.
 */
@SuppressWarnings("java:S116")
public abstract class UpgradeEncryptChunkStub extends AbstractKeyableBeanProxy
    implements UpgradeEncryptChunkStubI
{
    /**
     * Null until getTimedUpgraderObjectDelegate first runs; after that, every timing accessor
     * reuses this same instance.
     */
    private TimedUpgraderObject _timedUpgraderObject;

    /**
     * Builds the delegate with this entity as its argument only when the field is null, and
     * returns the cached instance on later calls.
     */
    public TimedUpgraderObject getTimedUpgraderObjectDelegate()
    {
        if ( _timedUpgraderObject == null )
        {
            _timedUpgraderObject = new TimedUpgraderObjectImpl(this);
        }
        return _timedUpgraderObject;
    }

    /**
     * The timing accessors here do not read ENDTIME_PROP, STARTTIME_PROP or EXECDURATION_PROP
     * themselves. How those values are stored is left to the delegate.
     */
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
    public void setEndTime(Date value)
    {
        getTimedUpgraderObjectDelegate().setEndTime(value);
    }

    @Override
    public void setExecDuration(Integer value)
    {
        getTimedUpgraderObjectDelegate().setExecDuration(value);
    }

    @Override
    public void setStartTime(Date value)
    {
        getTimedUpgraderObjectDelegate().setStartTime(value);
    }

    @Override
    public Integer getChunkSize()
    {
        return (java.lang.Integer) getFieldValueForCodegen(CHUNKSIZE_PROP.get());
    }

    @Override
    public void setChunkSize(Integer value)
    {
        setFieldValueForCodegen(CHUNKSIZE_PROP.get(), value);
    }

    /**
     * As with other links, the ID getter casts the one-argument getFieldValue result to Key. The
     * bean getter passes true and casts to UpgradeEncryptStep.
     */
    @Override
    public Key getUpgradeEncryptStepID()
    {
        return (Key) getFieldValue(UPGRADEENCRYPTSTEP_PROP.get());
    }

    @Override
    public UpgradeEncryptStep getUpgradeEncryptStep()
    {
        return (UpgradeEncryptStep) getFieldValue(UPGRADEENCRYPTSTEP_PROP.get(), true);
    }

    @Override
    public void setUpgradeEncryptStep(UpgradeEncryptStep value)
    {
        setFieldValue(UPGRADEENCRYPTSTEP_PROP.get(), value, true);
    }

}
