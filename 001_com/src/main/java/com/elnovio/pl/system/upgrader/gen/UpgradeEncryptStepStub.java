/*
 * Gives the UpgradeEncryptStep entity typed accessors over the field store inherited from
 * AbstractKeyableBeanProxy. Start time, end time and execution duration are forwarded to a
 * TimedUpgraderObjectImpl delegate that is created lazily around this entity. Scalar columns map
 * through their *_PROP cache to getFieldValueForCodegen and setFieldValueForCodegen; these are the
 * row count, the column lists, the select and update statements, the table name and the timed
 * chunk size. The UpgradeEncryptChunks array is maintained with addArrayElement and
 * removeArrayElement, and the UpgradePhase link with getFieldValue and setFieldValue.
 */
package com.elnovio.pl.system.upgrader.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;
import com.elnovio.pl.system.upgrader.TimedUpgraderObject;
import com.elnovio.pl.system.upgrader.UpgradeEncryptChunk;
import com.elnovio.pl.system.upgrader.UpgradePhase;
import com.elnovio.pl.system.upgrader.impl.TimedUpgraderObjectImpl;

import java.util.Date;

/**
 * This is the generated stub definition for UpgradeEncryptStep.
 */
@SuppressWarnings("java:S116")
public abstract class UpgradeEncryptStepStub extends AbstractKeyableBeanProxy
    implements UpgradeEncryptStepStubI
{
    /**
     * Starts null and is filled by getTimedUpgraderObjectDelegate; all six timing accessors share
     * it.
     */
    private TimedUpgraderObject _timedUpgraderObject;

    /**
     * On the first call it constructs the delegate with this entity; on every later call it
     * returns the same object.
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
     * The timing getters and setters bypass the field store here and rely on the delegate for how
     * the values are kept.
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

    /**
     * The stored value is cast to a boxed Integer, and a null passes through unchanged, so a
     * caller that unboxes the result must check it first.
     */
    @Override
    public Integer getAffectedRowCount()
    {
        return (java.lang.Integer) getFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get());
    }

    @Override
    public void setAffectedRowCount(Integer value)
    {
        setFieldValueForCodegen(AFFECTEDROWCOUNT_PROP.get(), value);
    }

    /**
     * Each column list is a single String. The accessor does no parsing, so splitting it into
     * individual columns is left to callers.
     */
    @Override
    public String getColumnsToDecrypt()
    {
        return (String) getFieldValueForCodegen(COLUMNSTODECRYPT_PROP.get());
    }

    @Override
    public void setColumnsToDecrypt(String value)
    {
        setFieldValueForCodegen(COLUMNSTODECRYPT_PROP.get(), value);
    }

    @Override
    public String getColumnsToEncrypt()
    {
        return (String) getFieldValueForCodegen(COLUMNSTOENCRYPT_PROP.get());
    }

    @Override
    public void setColumnsToEncrypt(String value)
    {
        setFieldValueForCodegen(COLUMNSTOENCRYPT_PROP.get(), value);
    }

    /**
     * The select and update statements are stored and returned as plain strings with no checking
     * in these accessors.
     */
    @Override
    public String getSelectStmt()
    {
        return (String) getFieldValueForCodegen(SELECTSTMT_PROP.get());
    }

    @Override
    public void setSelectStmt(String value)
    {
        setFieldValueForCodegen(SELECTSTMT_PROP.get(), value);
    }

    @Override
    public Integer getSizeOfTimedChuck()
    {
        return (java.lang.Integer) getFieldValueForCodegen(SIZEOFTIMEDCHUCK_PROP.get());
    }

    @Override
    public void setSizeOfTimedChuck(Integer value)
    {
        setFieldValueForCodegen(SIZEOFTIMEDCHUCK_PROP.get(), value);
    }

    @Override
    public String getTableName()
    {
        return (String) getFieldValueForCodegen(TABLENAME_PROP.get());
    }

    @Override
    public void setTableName(String value)
    {
        setFieldValueForCodegen(TABLENAME_PROP.get(), value);
    }

    @Override
    public String getUpdateStmt()
    {
        return (String) getFieldValueForCodegen(UPDATESTMT_PROP.get());
    }

    @Override
    public void setUpdateStmt(String value)
    {
        setFieldValueForCodegen(UPDATESTMT_PROP.get(), value);
    }

    /**
     * The chunk array is read with getFieldValue rather than the codegen variant and cast to
     * UpgradeEncryptChunk[].
     */
    @Override
    public UpgradeEncryptChunk[] getUpgradeEncryptChunks()
    {
        return (UpgradeEncryptChunk[]) getFieldValue(UPGRADEENCRYPTCHUNKS_PROP.get());
    }

    @Override
    public void addToUpgradeEncryptChunks(UpgradeEncryptChunk element)
    {
        addArrayElement(UPGRADEENCRYPTCHUNKS_PROP.get(), element);
    }

    /**
     * The key is loaded into a bean through the current bundle before removal, so both overloads
     * reach the same removeArrayElement call.
     */
    @Override
    public void removeFromUpgradeEncryptChunks(Key elementID)
    {
        removeArrayElement(UPGRADEENCRYPTCHUNKS_PROP.get(), getBundle().loadBean(elementID));
    }

    @Override
    public void removeFromUpgradeEncryptChunks(UpgradeEncryptChunk element)
    {
        removeArrayElement(UPGRADEENCRYPTCHUNKS_PROP.get(), element);
    }

    /**
     * The same UPGRADEPHASE_PROP yields a Key from the one-argument getFieldValue, and a bean when
     * getUpgradePhase passes true.
     */
    @Override
    public Key getUpgradePhaseID()
    {
        return (Key) getFieldValue(UPGRADEPHASE_PROP.get());
    }

    @Override
    public UpgradePhase getUpgradePhase()
    {
        return (UpgradePhase) getFieldValue(UPGRADEPHASE_PROP.get(), true);
    }

    @Override
    public void setUpgradePhase(UpgradePhase value)
    {
        setFieldValue(UPGRADEPHASE_PROP.get(), value, true);
    }

}
