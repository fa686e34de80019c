/*
 * Exposes a FriendAccess view of BusCalType, through which callers read a calendar's holiday tag
 * or its location path; FRIEND_ACCESSOR is bound to BusCalType.class.
 */
package com.elnovio.pl.domain.activity.impl;

import com.elnovio.commons.metadata.beanpath.BeanPath;
import com.elnovio.pl.system.internal.FriendAccessor;

import gw.api.activity.BusCalType;

import typekey.HolidayTagCode;

public class BusCalTypeAccessor
{
  private BusCalTypeAccessor()
  { /* Do not instantiate */ }

  public static final FriendAccessor<FriendAccess> FRIEND_ACCESSOR = new FriendAccessor<FriendAccess>(BusCalType.class);

  public interface FriendAccess
  {
    public HolidayTagCode getTagValue(BusCalType busCalType);
    public BeanPath getLocValue(BusCalType busCalType);
  }
}
