/*
 * GroupUser bean that guards load factor changes: setLoadFactor checks MANAGE_LOAD_FACTORS on the
 * group before storing the value, and the finally block clears the check even when the setter
 * throws.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.GroupPermissionKeys;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.gen.GroupUserStub;
import com.elnovio.pl.system.security.PermCheck;

public class GroupUserImpl extends GroupUserStub implements GroupUser {
  public void setLoadFactor(Integer value)
  {
    PermCheck.setAndCheck(getGroup(), GroupPermissionKeys.MANAGE_LOAD_FACTORS);
    try
    {
      super.setLoadFactor(value);
    }
    finally
    {
      PermCheck.clear();
    }
  }
}
