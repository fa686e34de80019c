/*
 * Points the decentralized admin filter at roles by giving the role entity type and the
 * organization property that the base query restrictions compare.
 */
package gw.api.admin;

import com.elnovio.pl.system.security.Role;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IEntityType;

/**
 * Filter for Role for the Decentralized Admin features.
 */
public class DecentralizedAdminRoleFilter extends DecentralizedAdminFilter {

	protected IEntityType getType() {
		return Role.TYPE.get();
	}

  @Override
  protected IEntityPropertyInfo getOrganizationLink() {
    return Role.ORGANIZATION_PROP.get();
  }

}
