/*
 * Adds behaviour to the `GroupUser` entity: writing a load factor requires the `MANAGELOADFACTORS`
 * permission on the member's group.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio._generated.security.GroupPermKeys;
import com.elnovio.pl.domain.community.GroupUserPublicMethods;
import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;
import com.elnovio.pl.system.security.PermCheck;

import entity.GroupUser;

public class GroupUserImpl extends AbstractVersionableBeanProxy implements GroupUserPublicMethods
{
  public GroupUserImpl( GroupUser owner )
  {
    super( owner );
  }

  protected GroupUser getOwner()
  {
    return (GroupUser) super.getOwner();
  }

  @Override
  public void setLoadFactor(Integer value)
  {
    // The permission is set against the member's group before the write. The `finally` clears it
    // whether or not the write throws.
    PermCheck.setAndCheck(getOwner().getGroup(), GroupPermKeys.MANAGELOADFACTORS);
    try
    {
      getOwner().setFieldValue(GroupUser.LOADFACTOR_PROP.get(), value);
    }
    finally
    {
      PermCheck.clear();
    }
  }


}
