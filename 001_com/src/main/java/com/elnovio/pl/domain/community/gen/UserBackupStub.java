/*
 * Implements the UserBackup accessors, which pair two UserBase links, User and BackupUser, with a
 * LoadCommandID column. Each link is read as a Key through getFieldValue with one argument, or as
 * a UserBase with the extra true flag. It is written with setFieldValue and merged on import with
 * mergeForeignKeyBean.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

@SuppressWarnings("serial")
public abstract class UserBackupStub extends AbstractVersionableBeanProxy implements UserBackupStubI {

    public Key getBackupUserID() {
        return (Key) getFieldValue(BACKUPUSER_PROP.get());
    }

    /**
     * Only BackupUser can be set by Key; User has no setUserID and must be set with a UserBase.
     */
    public void setBackupUserID(Key value) {
        setFieldValue(BACKUPUSER_PROP.get(), value);
    }

    public UserBase getBackupUser() {
        return (UserBase) getFieldValue(BACKUPUSER_PROP.get(), true);
    }

    public void setBackupUser(UserBase value) {
        setFieldValue(BACKUPUSER_PROP.get(), value, true);
    }

    /**
     * Set the BackupUser value for this entity bean during import.
     */
    public void mergeImportedBackupUser(UserBase value) {
        mergeForeignKeyBean(BACKUPUSER_PROP.get(), value);
    }

    /**
     * Gets the value of the LoadCommandID field.
     */

    public Integer getLoadCommandID() {
        return (Integer) getFieldValueForCodegen(LOADCOMMANDID_PROP.get());
    }

    /**
     * Public here though UserBackupStubI declares only the getter.
     */
    public void setLoadCommandID(Integer value) {
        setFieldValueForCodegen(LOADCOMMANDID_PROP.get(), value);
    }

    public Key getUserID() {
        return (Key) getFieldValue(USER_PROP.get());
    }

    public UserBase getUser() {
        return (UserBase) getFieldValue(USER_PROP.get(), true);
    }

    public void setUser(UserBase value) {
        setFieldValue(USER_PROP.get(), value, true);
    }

    /**
     * Set the User value for this entity bean during import.
     */
    public void mergeImportedUser(UserBase value) {
        mergeForeignKeyBean(USER_PROP.get(), value);
    }
}
