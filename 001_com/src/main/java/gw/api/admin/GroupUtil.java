/*
 * Builds new group and group-region entities on a navigator location for UI scripts. Each new
 * group gets an organization, a parent group and a security zone, taken from the arguments or, if
 * neither is given, from the current user.
 */
package gw.api.admin;

import com.elnovio.pl.domain.assignment.GroupRegion;
import com.elnovio.pl.domain.assignment.Region;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Location;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;

@PublishInGosu
public class GroupUtil  {
  @Scriptable(ScriptabilityModifier.UI)
  public static GroupBase createGroup(OrganizationBase org, GroupBase parent)
  {
    // The group is created on the navigator's top location, whereas createGroupRegions uses the
    // location passed in.
    GroupBase newGroup = (GroupBase) PLDependencies.getNavigator().getTopLocation().newInstance(GroupBase.TYPE.get());
    // A parent from another organization is refused. When only one of the two is given, the other
    // is derived below.
    if (org != null && parent != null && !org.equals(parent.getOrganization())) {
      throw new IllegalArgumentException("If org and parent are both non-null, then the specified parent group must belong to the specified Organization");
    }
    // Given an org, the parent starts as the org's root group. A non-null parent replaces it in
    // the later block, and the check above makes sure both share one organization.
    if (org != null) {
      newGroup.setParent(org.getRootGroup());
      newGroup.setOrganization(org);
    } else if (parent == null) {
      // Assign the current user's organization and root group.
      UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
      OrganizationBase organization = currentUser.getOrganization();
      newGroup.setParent((organization != null) ? organization.getRootGroup() : null);
      newGroup.setOrganization(organization);
    }

    // This runs after the org branch, so an explicit parent always wins over the org's root group.
    // The organization is taken from the parent only when no org was passed.
    if (parent != null) {
      newGroup.setParent(parent);
      if (org == null) {
        newGroup.setOrganization(parent.getOrganization());
      }
      // A parent with no zone leaves the new group's zone untouched.
      if (parent.getSecurityZone() != null){
        newGroup.setSecurityZone(parent.getSecurityZone());
      }
    }

    return newGroup;
  }

  @Scriptable(ScriptabilityModifier.UI)
  public static GroupRegion[] createGroupRegions(Region[] picked, Location webLocation)
  {
    ArrayList<GroupRegion> results = new ArrayList<GroupRegion>();
    for (int i = 0; i < picked.length; i++) {
      Region region = picked[i];
      // Each picked region gets its own GroupRegion on the given location, so an empty array
      // yields an empty result.
      GroupRegion groupRegion = (GroupRegion) webLocation.newInstance(GroupRegion.TYPE.get());
      groupRegion.setRegion(region);
      results.add(groupRegion);
    }
    return results.toArray(new GroupRegion[results.size()]);
  }


  /**
   * Only static helpers are offered, so no instances are made.
   */
  private GroupUtil(){}
}
