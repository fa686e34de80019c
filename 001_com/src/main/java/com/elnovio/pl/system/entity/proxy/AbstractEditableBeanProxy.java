package com.elnovio.pl.system.entity.proxy;

import com.elnovio.commons.entity.Editable;
import com.elnovio.commons.entity.Key;
import com.elnovio.commons.entity.KeyableBean;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.EditableBean;

import gw.entity.IEntityType;

import java.util.Date;

/**
 * Template for users to implement Editable interface
 * 
 */
public abstract class AbstractEditableBeanProxy extends AbstractVersionableBeanProxy implements EditableBean {
  protected AbstractEditableBeanProxy() {
    super();
  }

  /**
   * Returns the create time of the bean
   *
   * @return The create time
   */
  public Date getCreateTime() {
    // The property is looked up by the bean's intrinsic type on every call, never cached.
    return (Date)getFieldValue(CREATETIME_DYNPROP.get(getEntityIntrinsicType()));
  }

  /**
   * Sets the create time of the bean
   *
   * @param createTime The bean create time
   */
  public void setCreateTime(Date createTime) {
    setFieldValue(CREATETIME_DYNPROP.get(getEntityIntrinsicType()), createTime);
  }

  /**
   * Returns the key for the user that created the bean
   *
   * @return The create user key
   */
  public Key getCreateUserID() {
    return (Key)getFieldValue(CREATEUSER_DYNPROP.get(getEntityIntrinsicType()));
  }

  /**
   * Sets the key for the user that created the bean
   *
   * @param userID The create user key
   */
  public void setCreateUserID(Key userID) {
    setFieldValue(CREATEUSER_DYNPROP.get(getEntityIntrinsicType()), userID);
  }

  /**
   * Sets the user that created the bean
   *
   * @param user The create user
   */
  public void setCreateUser(UserBase user) {
    // Writes the same create-user field as setCreateUserID, but with the user bean instead of its
    // key.
    setFieldValue(CREATEUSER_DYNPROP.get(getEntityIntrinsicType()), user);
  }

  /**
   * Returns the last update time of the bean
   *
   * @return The last update time
   */
  public Date getUpdateTime() {
    return (Date)getFieldValue(UPDATETIME_DYNPROP.get(getEntityIntrinsicType()));
  }

  /**
   * Sets the last update time of the bean
   *
   * @param updateTime The bean update time
   */
  public void setUpdateTime(Date updateTime) {
    setFieldValue(UPDATETIME_DYNPROP.get(getEntityIntrinsicType()), updateTime);
  }

  /**
   * Returns the key for the user that updated the bean
   *
   * @return The update user key
   */
  public Key getUpdateUserID() {
    return (Key)getFieldValue(UPDATEUSER_DYNPROP.get(getEntityIntrinsicType()));
  }

  /**
   * Sets the key for the user that updated the bean
   *
   * @param userID The update user key
   */
  public void setUpdateUserID(Key userID) {
    setFieldValue(UPDATEUSER_DYNPROP.get(getEntityIntrinsicType()), userID);
  }

  /**
   * Sets the user that updated the bean
   *
   * @param user The update user
   */
  public void setUpdateUser(UserBase user) {
    setFieldValue(UPDATEUSER_DYNPROP.get(getEntityIntrinsicType()), user);
  }

  public UserBase getCreateUser() {
    // Reads the same field as getCreateUserID, with the extra true flag, and casts to UserBase
    // instead of Key.
    return (UserBase)getFieldValue(CREATEUSER_DYNPROP.get(getEntityIntrinsicType()), true);
  }

  public UserBase getUpdateUser() {
    // Same field as getUpdateUserID, read with the true flag and returned as a UserBase.
    return (UserBase)getFieldValue(UPDATEUSER_DYNPROP.get(getEntityIntrinsicType()), true);
  }

  /**
   * Same read as getCreateUser, typed only as KeyableBean.
   */
  protected KeyableBean getCreateUserBean() {
    return (KeyableBean) getFieldValue(CREATEUSER_DYNPROP.get(getEntityIntrinsicType()), true);
  }

  /**
   * A clone keeps none of the source's audit data: create and update time and user all start null.
   */
  @Override
  protected void resetFieldsOnClone(EntityRow row) {
    // Parent resets run first, so these four columns end up null whatever the parent writes.
    super.resetFieldsOnClone(row);
    IEntityType type = getEntityIntrinsicType();
    row.setColumnValue(Editable.CREATETIME_DYNPROP.get(type), null);
    row.setColumnValue(Editable.CREATEUSER_DYNPROP.get(type), null);
    row.setColumnValue(Editable.UPDATETIME_DYNPROP.get(type), null);
    row.setColumnValue(Editable.UPDATEUSER_DYNPROP.get(type), null);
  }
}
