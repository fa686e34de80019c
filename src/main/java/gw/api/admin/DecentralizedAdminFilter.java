/*
 * Query filter and in-memory filter that limit admin views by organization when decentralized
 * administration is on. filterQuery adds organization comparisons to the primary table, and
 * applyFilter checks one object at a time through canViewEntity. Both read
 * BaseAdminUtil.isDecentralizedAdminEnabled, and while it returns false, filterQuery leaves the
 * query unchanged and canViewEntity returns true.
 */
package gw.api.admin;

import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.TableObject;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.filters.QueryBasedQueryFilter;

import entity.DecentralizedEntity;
import entity.Editable;
import entity.Organization;
import entity.User;

import gw.entity.IEntityPropertyInfo;

public abstract class DecentralizedAdminFilter
  implements QueryBasedQueryFilter
{
  
  /**
   * Captured once at construction, so a filter instance keeps using the user who was current when
   * it was created.
   */
  User _currentUser = User.util.getCurrentUser();
  
  protected DecentralizedAdminFilter() {
    super();
  }

  protected abstract IEntityPropertyInfo getOrganizationLink();
  
  @Override
  public Query filterQuery(Query query)
  {
    // Restricts only users whose organization is set and is not the master admin; comparisons are
    // added for the master admin organization, for no organization, and for the user's own
    // organization.
    if (BaseAdminUtil.isDecentralizedAdminEnabled() && _currentUser.getOrganization() != null && !_currentUser.getOrganization().isMasterAdmin()) {
      TableObject table = query.getPrimaryTableObject();
      table.getRestriction().createOrRestriction().compareEquals(getOrganizationLink(), PLDependencies.getOrganizationFinder().getMasterAdmin(), true);
      table.getRestriction().createOrRestriction().compareEquals(getOrganizationLink(), null, true);
      table.getRestriction().createOrRestriction().compareEquals(getOrganizationLink(), _currentUser.getOrganization(), true);
    }
    return query;
  }

  @Override
  public boolean applyFilter(Object obj) {
    return canViewEntity(_currentUser, (Editable) obj);
  }
  
  /**
   * Beans that are not DecentralizedEntity, null included, are visible at once. Otherwise a bean
   * with no organization, or with the master admin's, is visible to everyone, and one in the
   * user's own organization is visible to that user.
   */
  public static boolean canViewEntity(User user, Editable bean) {
    Organization userOrg = user.getOrganization();
    Organization beanOrg = null;
    if (bean instanceof DecentralizedEntity) {
      beanOrg = ((DecentralizedEntity)bean).getOrganization();
    } else {
      return true;
    }
    boolean isBeanOrgSuper = beanOrg == null || beanOrg.isMasterAdmin();
    boolean isBeanOrgSame = beanOrg != null && beanOrg.equals(userOrg);
    return bean == null || isBeanOrgSame || isBeanOrgSuper || !BaseAdminUtil.isDecentralizedAdminEnabled();
  }
}
