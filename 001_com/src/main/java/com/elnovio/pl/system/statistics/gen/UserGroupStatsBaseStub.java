/*
 * Abstract entity proxy that implements the UserGroupStats accessors by reading and writing fields
 * through AbstractKeyableBeanProxy, keyed by the property caches declared in
 * UserGroupStatsBaseStubI.
 */
package com.elnovio.pl.system.statistics.gen;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.entity.proxy.AbstractKeyableBeanProxy;

import java.util.Date;

public abstract class UserGroupStatsBaseStub extends AbstractKeyableBeanProxy implements UserGroupStatsBaseStubI {

  /**
   * CalculateDate goes through the ForCodegen field accessors, while the Group and User links use
   * the plain ones.
   */
  public Date getCalculateDate() {
    return (Date) getFieldValueForCodegen(CALCULATEDATE_PROP.get());
  }

  public void setCalculateDate(Date value) {
    setFieldValueForCodegen(CALCULATEDATE_PROP.get(), value);
  }
    
  /**
   * The ID accessors and the object accessors use the same GROUP_PROP and differ only by the
   * trailing true; the results are cast to Key and GroupBase respectively.
   */
  public Key getGroupID() {
    return (Key) getFieldValue(GROUP_PROP.get());
  }

  public void setGroupID(Key value) {
    setFieldValue(GROUP_PROP.get(), value);
  }

  public GroupBase getGroup() {
    return (GroupBase) getFieldValue(GROUP_PROP.get(), true);
  }

  public void setGroup(GroupBase value) {
    setFieldValue(GROUP_PROP.get(), value, true);
  }
    
  /**
   * Follows the same pattern as Group: USER_PROP without the flag gives a Key, and with true gives
   * a UserBase.
   */
  public Key getUserID() {
    return (Key) getFieldValue(USER_PROP.get());
  }

  public void setUserID(Key value) {
    setFieldValue(USER_PROP.get(), value);
  }

  public UserBase getUser() {
    return (UserBase) getFieldValue(USER_PROP.get(), true);
  }

  public void setUser(UserBase value) {
    setFieldValue(USER_PROP.get(), value, true);
  }

}
