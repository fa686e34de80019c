/*
 * Declares the Credential entity's type reference, its property caches, and the accessors that
 * CredentialStub implements. CredentialStubI extends EditableRetireableBean, and its annotation
 * binds it to "entity.Credential". Every cache is built from TYPE, so TYPE must stay declared
 * above them.
 */
package com.elnovio.pl.domain.community.gen;

import com.elnovio.commons.metadata.types.ColumnPropertyInfoCache;
import com.elnovio.commons.metadata.types.EntityIntrinsicTypeReference;
import com.elnovio.commons.metadata.types.LinkPropertyInfoCache;
import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.system.entity.EditableRetireableBean;

import gw.entity.EntityName;

import java.util.Date;

@EntityName(name = "entity.Credential")
public interface CredentialStubI extends EditableRetireableBean {

    public static final EntityIntrinsicTypeReference<Credential> TYPE = new EntityIntrinsicTypeReference<Credential>("entity.Credential");

    /**
     * Apart from the link caches for CreateUser and UpdateUser, every property here is a plain
     * column. BeanVersion, CreateTime, ID and UpdateTime have caches but no accessors in this
     * interface.
     */
    public static final ColumnPropertyInfoCache ACTIVE_PROP = new ColumnPropertyInfoCache(TYPE, "Active");
    public static final ColumnPropertyInfoCache BEANVERSION_PROP = new ColumnPropertyInfoCache(TYPE, "BeanVersion");
    public static final ColumnPropertyInfoCache CREATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "CreateTime");
    public static final LinkPropertyInfoCache CREATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "CreateUser");
    public static final ColumnPropertyInfoCache FAILEDATTEMPTS_PROP = new ColumnPropertyInfoCache(TYPE, "FailedAttempts");
    public static final ColumnPropertyInfoCache FAILEDTIME_PROP = new ColumnPropertyInfoCache(TYPE, "FailedTime");
    public static final ColumnPropertyInfoCache ID_PROP = new ColumnPropertyInfoCache(TYPE, "ID");
    public static final ColumnPropertyInfoCache LOADCOMMANDID_PROP = new ColumnPropertyInfoCache(TYPE, "LoadCommandID");
    public static final ColumnPropertyInfoCache LOCKDATE_PROP = new ColumnPropertyInfoCache(TYPE, "LockDate");
    public static final ColumnPropertyInfoCache PASSWORD_PROP = new ColumnPropertyInfoCache(TYPE, "Password");
    public static final ColumnPropertyInfoCache UPDATETIME_PROP = new ColumnPropertyInfoCache(TYPE, "UpdateTime");
    public static final LinkPropertyInfoCache UPDATEUSER_PROP = new LinkPropertyInfoCache(TYPE, "UpdateUser");
    public static final ColumnPropertyInfoCache USERNAME_PROP = new ColumnPropertyInfoCache(TYPE, "UserName");

    Boolean isActive();

    void setActive(Boolean value);

    /**
     * FailedAttempts, FailedTime and LockDate each have their own getter and setter. Nothing in
     * this interface updates one when another changes.
     */
    Integer getFailedAttempts();

    void setFailedAttempts(Integer value);

    Date getFailedTime();

    void setFailedTime(Date value);

    /**
     * LoadCommandID is declared read-only here; its setter exists only on CredentialStub.
     */
    Integer getLoadCommandID();

    Date getLockDate();

    void setLockDate(Date value);

    /**
     * Password and UserName are plain String columns with one getter and one setter each.
     */
    String getPassword();

    void setPassword(String value);

    String getUserName();

    void setUserName(String value);
}
