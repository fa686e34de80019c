/*
 * Holds a user key and a group key as a pair, built from the two entities or parsed from the
 * "userId;groupId" text that toString produces.
 */
package com.elnovio.pl.domain.community;

import entity.Group;
import entity.User;

import gw.pl.persistence.core.Key;

import org.apache.commons.lang.StringUtils;

/**
 * A utility class used to hold composite keys for GroupUser entities.
 */
public class UserGroupKey
{
  private Key _userId;
  private Key _groupId;

  public UserGroupKey(String membershipKeyStr)
  {
    // Example: "12;34" gives user 12 and group 34. Text without ';' or with non-numeric parts
    // throws.
    String[] idValues = StringUtils.split(membershipKeyStr, ';');
    _userId = new Key(User.TYPE.get(), Long.valueOf(idValues[0]));
    _groupId = new Key(Group.TYPE.get(), Long.valueOf(idValues[1]));
  }

  public UserGroupKey(User user, Group group)
  {
    _userId = user.getID();
    _groupId = group.getID();
  }

  public Key getUserId()
  {
    return _userId;
  }

  public Key getGroupId()
  {
    return _groupId;
  }

  public String toString()
  {
    return _userId.getValue() + ";" + _groupId.getValue();
  }
}
