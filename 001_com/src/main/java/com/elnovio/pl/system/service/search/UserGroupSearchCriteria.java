/*
 * Holds criteria for finding user groups under a parent group, with an optional group type.
 * validate requires only the parent group key, so a null group type still passes.
 */
package com.elnovio.pl.system.service.search;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.tl.GroupType;

import java.io.Serializable;

public class UserGroupSearchCriteria
    implements Serializable {
  private Key _parentGroupKey;
  private GroupType _groupType;

  public boolean validate() {
    return _parentGroupKey != null;
  }

  public Key getParentGroupKey() {
    return _parentGroupKey;
  }

  public void setParentGroupKey(Key value) {
    _parentGroupKey = value;
  }

  public GroupType getGroupType() {
    return _groupType;
  }

  public void setGroupType(GroupType value) {
    _groupType = value;
  }

}
