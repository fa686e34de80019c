/*
 * Limits queries and single objects to what the current user's organization may see under
 * decentralized admin. The current user is read once in the constructor, so each filter instance
 * keeps that user for its lifetime. Subclasses only supply the organization property that
 * filterQuery restricts on, while applyFilter hands each object to the security handler.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EditableBean;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;
import com.elnovio.pl.system.security.impl.DecentralizedAdminSecurityHandler;

import gw.entity.IEntityPropertyInfo;

/**
 * Base class for Decentralized Admin Filters.
 */
public abstract class DecentralizedAdminFilter implements QueryBasedQueryFilter {
	
  UserBase _currentUser;

	protected DecentralizedAdminFilter() {
	  _currentUser = UserBase.util.getCurrentUser();
  }

  protected abstract IEntityPropertyInfo getOrganizationLink();

	// restrict based on Master Admin, the user's Org and null orgs
	@Override
	public Query filterQuery(Query query) {
		// isDecentralizedAdminEnabled returns false as shown, so the query comes back unchanged;
		// users with no organization or in the master admin organization are also skipped.
		if (BaseAdminUtil.isDecentralizedAdminEnabled() &&
        _currentUser.getOrganization()!=null &&
				!_currentUser.getOrganization().isMasterAdmin()) {
			TableObject table = query.getPrimaryTableObject();
			// Rows may link to the master admin organization, to no organization, or to the user's
			// own organization.
			table.getRestriction().createOrRestriction().compareEquals(getOrganizationLink(), PLDependencies.getOrganizationFinder().getMasterAdmin(), true);
			table.getRestriction().createOrRestriction().compareEquals(getOrganizationLink(), null, true);
			table.getRestriction().createOrRestriction().compareEquals(getOrganizationLink(), _currentUser.getOrganization(), true);
		}
		return query;
	}

	@Override
	public boolean applyFilter(Object obj)  {
		// The object is cast to EditableBean, so passing any other type throws ClassCastException.
		return DecentralizedAdminSecurityHandler.canViewEntity(_currentUser, (EditableBean)obj);
	}

}
