/*
 * Wraps a RolePrivilege entity as a versionable bean proxy and adds nothing beyond narrowing
 * getOwner to RolePrivilege.
 */
package com.elnovio.pl.domain.security.impl;

import com.elnovio.pl.system.entity.proxy.AbstractVersionableBeanProxy;

import entity.RolePrivilege;

public class RolePrivilegeImpl extends AbstractVersionableBeanProxy
{
  public RolePrivilegeImpl(RolePrivilege owner)
  {
    super(owner);
  }

  protected RolePrivilege getOwner()
  {
    return (RolePrivilege) super.getOwner();
  }
}
