/*
 * Points the organization filter at activity patterns by supplying their entity type and
 * organization property.
 */
package gw.api.admin;

import entity.ActivityPattern;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

public class DecentralizedAdminActivityPatternFilter
  extends DecentralizedAdminFilter
{
  protected IEntityType getType()
  {
    return ActivityPattern.TYPE.get();
  }

  @Override
  protected IEntityPropertyInfo getOrganizationLink()
  {
    return ActivityPattern.ORGANIZATION_PROP.get();
  }
}
