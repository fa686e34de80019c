/*
 * Implements CredentialStubI on top of AbstractEditableRetireableBeanProxy. It holds the active
 * flag, user name, password, failed-attempt count and time, and lock date. Every accessor passes
 * its interface cache's get() result to getFieldValueForCodegen or setFieldValueForCodegen. It
 * then casts the stored value to the declared type, so a value of another type fails with
 * ClassCastException.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.pl.system.entity.proxy.AbstractEditableRetireableBeanProxy;

import java.util.Date;

public abstract class CredentialStub extends AbstractEditableRetireableBeanProxy implements CredentialStubI {

    @Override
    public Boolean isActive() {
        return (Boolean) getFieldValueForCodegen(ACTIVE_PROP.get());
    }

    @Override
    public void setActive(Boolean value) {
        setFieldValueForCodegen(ACTIVE_PROP.get(), value);
    }

    @Override
    public Integer getFailedAttempts() {
        return (Integer) getFieldValueForCodegen(FAILEDATTEMPTS_PROP.get());
    }

    @Override
    public void setFailedAttempts(Integer value) {
        setFieldValueForCodegen(FAILEDATTEMPTS_PROP.get(), value);
    }

    @Override
    public Date getFailedTime() {
        return (Date) getFieldValueForCodegen(FAILEDTIME_PROP.get());
    }

    @Override
    public void setFailedTime(Date value) {
        setFieldValueForCodegen(FAILEDTIME_PROP.get(), value);
    }

    @Override
    public Integer getLoadCommandID() {
        return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
    }

    public void setLoadCommandID(Integer value) {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
    }

    @Override
    public Date getLockDate() {
        return (Date) getFieldValueForCodegen(LOCKDATE_PROP.get());
    }

    @Override
    public void setLockDate(Date value) {
        setFieldValueForCodegen(LOCKDATE_PROP.get(), value);
    }

    /**
     * Returns the Password field exactly as stored; this class applies no transformation between
     * the setter and the getter.
     */
    @Override
    public String getPassword() {
        return (String) getFieldValueForCodegen(PASSWORD_PROP.get());
    }

    @Override
    public void setPassword(String value) {
        setFieldValueForCodegen(PASSWORD_PROP.get(), value);
    }

    @Override
    public String getUserName() {
        return (String) getFieldValueForCodegen(USERNAME_PROP.get());
    }

    @Override
    public void setUserName(String value) {
        setFieldValueForCodegen(USERNAME_PROP.get(), value);
    }
}
