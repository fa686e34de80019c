/*
 * Points the decentralized admin filter at activity patterns by giving their entity type and the
 * organization property the base class compares in its query restrictions.
 */
package gw.api.admin;

import com.elnovio.pl.domain.activity.ActivityPatternBase;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

/**
 * Filter for ActivityPatterns for the Decentralized Admin features.
 */
public class DecentralizedAdminActivityPatternFilter extends DecentralizedAdminFilter {
  protected IEntityType getType() {
    return ActivityPatternBase.TYPE.get();
  }

  @Override
  protected IEntityPropertyInfo getOrganizationLink() {
    return ActivityPatternBase.ORGANIZATION_PROP.get();
  }

}
