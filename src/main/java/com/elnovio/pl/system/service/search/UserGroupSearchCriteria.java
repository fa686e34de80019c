/*
 * Carries a parent group key and a group type for a user-group search. validate passes only when
 * the parent group key is set, whatever the group type holds.
 */
package com.elnovio.pl.system.service.search;

import gw.pl.persistence.core.Key;

import java.io.Serializable;

import typekey.GroupType;

public class UserGroupSearchCriteria implements Serializable
{
  private Key _parentGroupKey;
  private GroupType _groupType;

  public UserGroupSearchCriteria()
  {
  }

  public boolean validate()
  {
    return _parentGroupKey != null;
  }

  public Key getParentGroupKey()
  {
    return _parentGroupKey;
  }

  public void setParentGroupKey(Key parentGroupKey)
  {
    _parentGroupKey = parentGroupKey;
  }

  public GroupType getGroupType()
  {
    return _groupType;
  }

  public void setGroupType(GroupType groupType)
  {
    _groupType = groupType;
  }
}
