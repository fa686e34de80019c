/*
 * Points the organization filter at roles by supplying the Role type and its organization
 * property.
 */
package gw.api.admin;

import entity.Role;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public class DecentralizedAdminRoleFilter
  extends DecentralizedAdminFilter
{
  protected IEntityType getType()
  {
    return Role.TYPE.get();
  }

  @Override
  protected IEntityPropertyInfo getOrganizationLink()
  {
    return Role.ORGANIZATION_PROP.get();
  }
}
