package gw.api.admin;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFTypeUtil;

import entity.Group;
import entity.GroupRegion;
import entity.Organization;
import entity.Region;
import entity.User;

import gw.lang.PublishInGosu;

import java.util.ArrayList;

import pcf.api.Location;

/**
 * Collection of methods to help create Group or GroupRegion in UI editor
 */
@PublishInGosu
public class GroupUtil {

  public static Group createGroup(Organization org, Group parent) {
    // Created before the argument check, so the instance already exists if the
    // IllegalArgumentException below is thrown.
    Group newGroup = (Group) PLDependencies.getNavigator().getTopLocation().newInstance( Group.TYPE.get() );

    // When both org and parent are given, parent must belong to org.
    if ((org != null) && (parent != null) && (!org.equals(parent.getOrganization()))) {
      throw new IllegalArgumentException("If org and parent are both non-null, then the specified parent group must belong to the specified Organization");
    }

    if (org != null) {
      // This is the default parent when org is given. A non-null parent replaces it below.
      newGroup.setParent(org.getRootGroup());
      newGroup.setOrganization(org);
    } else if (parent == null) {
      // When creating a group, make sure it's organization is set to the logged in user's organization
      User u = PLDependencies.getCommonDependencies().getCurrentUser();
      // The current user's organization may be null. The new group then gets no parent and no
      // organization.
      Organization organization = u.getOrganization();
      newGroup.setParent(organization != null ? organization.getRootGroup() : null );
      newGroup.setOrganization(organization);
    }
    if (parent != null) {
      // An explicit parent always wins over the root group chosen above.
      newGroup.setParent(parent);
      if (org == null) {
        // The organization comes from the parent only when no org was passed.
        newGroup.setOrganization(parent.getOrganization());
      }
      // Also inherit the security zone (if set) from the parent group
      if (parent.getSecurityZone() != null) {
        // The security zone is copied only when the parent has one, so an unset parent zone leaves
        // the new group's zone untouched.
        newGroup.setSecurityZone(parent.getSecurityZone());
      }
    }

    return newGroup;
  }


  /**
   * Build an array of GroupRegion based on the picked Region
   *
   * @param picked      the picked Regions
   * @param webLocation required for newInstance to know what Web Location the entity belongs to.
   * @return array of GroupRegion base on picked Region
   */
  public static GroupRegion[] createGroupRegions(Region[] picked, Location webLocation) {
    ArrayList<GroupRegion> results = new ArrayList<GroupRegion>();
    // One new GroupRegion per picked region, in the same order. An empty array gives an empty
    // result.
    for (int i = 0; i < picked.length; i++) {
      Region region = picked[i];
      GroupRegion groupRegion = (GroupRegion) PCFTypeUtil.getLocationWidget(webLocation).newInstance(GroupRegion.TYPE.get());
      groupRegion.setRegion(region);
      results.add(groupRegion);
    }
    return results.toArray(new GroupRegion[results.size()]);
  }

  private GroupUtil() {
  }
}
