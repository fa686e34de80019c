/*
 * Flattens one user into strings for remote callers: user name, user ID, preferred language, role
 * names, permission codes, report paths, supervised group IDs and member group IDs. The
 * constructor that takes a UserBase computes all of these at once. The constructor that takes a
 * user name and getByUsername both look the user up and delegate to it, and only getByUsername
 * returns null for an unknown name. Role, permission and resource getters copy into new arrays;
 * the group ID getters return the stored arrays.
 */
package gw.api.sree;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupFinder;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.tl.LanguageType;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.report.ReportGroup;
import com.elnovio.pl.system.report.ReportGroupReport;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.tl.SystemPermissionType;
import com.elnovio.util.webservices.GWRemotable;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@PublishInGosu
public class GWSRUser implements GWRemotable {

  private String _username;
  /**
   * A set, so a report reached through several roles or report groups appears once. Roles and
   * permissions are lists, so a permission granted by two roles appears twice.
   */
  private Set<String> _resources;
  private List<String> _roles;
  private List<String> _permissions;
  private String _preferredLanguage;
  /**
   * Starts empty so the getter returns an empty array for a user who supervises no group; the
   * member IDs are always replaced in the constructor.
   */
  private String[] _supervisingGroupIDs = new String[0];
  private String[] _memberGroupIDs = new String[0];
  private String _userID;

  @Scriptable(ScriptabilityModifier.HIDDEN)
  public GWSRUser() {
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public GWSRUser( String username ) {
    this( PLDependencies.getUserFinder().findByCredentialName( username ));
  }

  public GWSRUser(UserBase user) {
    _username = user.getCredential().getUserName();
    _resources = new HashSet<String>();
    _roles = new ArrayList<String>();
    _permissions = new ArrayList<String>();

    // Without a language on the user, the code of the common dependencies' locale is used.
    LanguageType langType = user.getLanguage();
    if (langType != null) {
      _preferredLanguage = langType.getCode();
    } else {
      _preferredLanguage = PLDependencies.getCommonDependencies().getLocale().getCode();
    }

    // For each role, its name, all of its permission codes and the full path of every report in
    // its report groups are collected.
    for (UserRole userrole : user.getRoles()) {
      _roles.add( userrole.getRole().getName() );
      Set<SystemPermissionType> systemPermissionTypes = userrole.getRole().getAllPermissions();
      for (SystemPermissionType perm : systemPermissionTypes) {
        String code = perm.getCode();
        _permissions.add( code );
      }

      // check for which reports a role has been granted access
      for (ReportGroup reportGroup : userrole.getRole().getReportGroups()) {
        for (ReportGroupReport rgr : reportGroup.getReports()) {
          _resources.add( rgr.getSREEReport().getFullPath() );
        }
      }
    }

    // Supervised groups become ID strings; when there are none, the empty default array stays.
    Set groups = findSupervisingGroups( user );
    if ( !groups.isEmpty() ) {
      List<String> idList = new ArrayList<String>();
      Iterator iterator = groups.iterator();
      while (iterator.hasNext()) {
        GroupBase groupBase = (GroupBase) iterator.next();
        String id = groupBase.getId().toString();
        idList.add(id);
      }
      _supervisingGroupIDs = idList.toArray(new String[idList.size()]);
    }

    Set memberGroupIDs = findMemberGroups( user );
    // findMemberGroups already returns ID strings, so they are copied straight into the array.
    _memberGroupIDs = (String[])memberGroupIDs.toArray( new String[memberGroupIDs.size()] );
    
    _userID = user.getId().toString();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public static GWSRUser getByUsername(String username) {
    UserBase user = PLDependencies.getUserFinder().findByCredentialName(username);
    if (user == null) {
      return null;
    }
    return new GWSRUser(user);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getReports() {
    return getResources();
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getResources() {
    // Builds a new array on each call; its order follows the HashSet and is not fixed.
    return _resources.toArray(new String[_resources.size()]);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getRoles() {
    return _roles.toArray(new String[_roles.size()]);
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getPermissions() {
    return _permissions.toArray(new String[_permissions.size()]);
  }
 
  @Scriptable(ScriptabilityModifier.ALL)
  public String getUsername() {
    return _username;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getUserID() {
    return _userID;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String getPreferredLanguage() {
    return _preferredLanguage;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getSupervisingGroupIDs() {
    return _supervisingGroupIDs;
  }

  @Scriptable(ScriptabilityModifier.ALL)
  public String[] getMemberGroupIDs() {
    return _memberGroupIDs;
  }

  /**
   * Collects the groups where the user is a supervisor or manager, plus all child groups of each
   * one; the set removes groups that overlapping subtrees add more than once. Results are loaded
   * through the global bean cache and also update it.
   */
  protected Set findSupervisingGroups( UserBase user ) {
    Set<GroupBase> groupResult = new HashSet<GroupBase>();
    GroupFinder groupFinder = PLDependencies.getGroupFinder();
    IQueryBeanResult query = groupFinder.findSupervisorOrManagerGroupsByUser(user.getId());
    query.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    Iterator iterator = query.iterator();
    while (iterator.hasNext()) {
      GroupBase group = (GroupBase) iterator.next();
      groupResult.add(group);
      Collection<GroupBase> allChildGroups = groupFinder.findAllChildGroups(group.getId());
      groupResult.addAll(allChildGroups);
    }
    return groupResult;
  }

  /**
   * Only groups the user belongs to directly are returned, as ID strings; child groups are not
   * added here.
   */
  private Set findMemberGroups(UserBase user) {
     HashSet<String> groupResult = new HashSet<String>();
     GroupFinder groupFinder = PLDependencies.getGroupFinder();
     IQueryBeanResult query = groupFinder.findMembershipGroupsByUser(user.getId());
     query.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
     Iterator iterator = query.iterator();
     while (iterator.hasNext()) {
       GroupBase group = (GroupBase) iterator.next();
       groupResult.add(group.getId().toString());
     }
     return groupResult;
  }
}
