/*
 * Top node of the team tree for the user who is current when the object is created. On first use
 * it looks up that user's root group. If the user supervises or manages it, the node takes that
 * group's ID and label and delegates children and group IDs to a GroupTeamModel for it. Otherwise
 * it becomes a fixed "my groups" node: its child groups are the highest groups the user supervises
 * or manages, and it has no users. The root decision, sub-groups and group IDs are each computed
 * once and cached.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;
import entity.GroupUser;
import entity.User;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.locale.DisplayKey;
import gw.api.team.TeamModel;
import gw.pl.persistence.core.Key;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class RootTeamModel extends TeamModelImpl {

  /**
   * Sentinel ID for the fallback node; a fresh Object equals only itself, so it cannot match any
   * group key.
   */
  private static final Object MY_GROUPS_ID = new Object();

  private User _currUser = PLDependencies.getCommonDependencies().getCurrentUser();
  private GroupTeamModel _rootGroup;
  /**
   * A separate flag is needed because a null _rootGroup is also a valid result and cannot mark
   * "not yet computed".
   */
  private boolean _rootGroupInitialized;
  private Group[] _subGroups;
  private Key[] _allGroupIds;

  public TeamModel[] getSubModels() {
    if (getRootGroup() != null) {
      return getRootGroup().getSubModels();
    } else {
      return super.getSubModels();
    }
  }

  public Group[] getChildGroupsSortedByName() {
    initializeSubGroups();
    return _subGroups;
  }

  public GroupUser[] getChildUsersSortedByName() {
    if (getRootGroup() != null) {
      return getRootGroup().getChildUsersSortedByName();
    } else {
      return new GroupUser[] {};
    }
  }

  public Key[] getAllGroupIds() {
    if (getRootGroup() != null) {
      return getRootGroup().getAllGroupIds();
    } else {
      initializeGroupIds();
      return _allGroupIds;
    }
  }

  public Group getGroup() {
    return (getRootGroup() == null) ? null : getRootGroup().getGroup();
  }

  public boolean isFolder() {
    return true;
  }

  /**
   * No constructor is declared, so the no-argument superclass constructor leaves ID and label null
   * until initializeRootGroup sets them; both getters trigger it first.
   */
  public Object getId() {
    initializeRootGroup();
    return super.getId();
  }

  public String getLabel() {
    initializeRootGroup();
    return super.getLabel();
  }

  private GroupTeamModel getRootGroup() {
    initializeRootGroup();
    return _rootGroup;
  }

  /**
   * Only reached when there is no root group. It unions each top-level group with all its
   * descendants, so overlapping subtrees add each ID once.
   */
  private void initializeGroupIds() {
    if (_allGroupIds == null) {
      Set groupIds = new HashSet();
      Group[] childGroups = getChildGroupsSortedByName();
      for (int i = 0; i < childGroups.length; i++) {
        addGroupIds(childGroups[i], groupIds);
      }
      _allGroupIds = (Key[]) groupIds.toArray(new Key[groupIds.size()]);
    }
  }

  private void initializeSubGroups() {
    if (_subGroups == null) {
      if (getRootGroup() != null) {
        _subGroups = getRootGroup().getChildGroupsSortedByName();
      } else {
        _subGroups = findTopLevelGroups();
      }
    }
  }

  private void initializeRootGroup() {
    if (!_rootGroupInitialized) {
      Group rootGroup = PLDependencies.getGroupFinder().findRootGroup(_currUser);
      if (isSupervisorOrManager(_currUser, rootGroup)) {
        TeamModelFactory teamModelFactory = PLDependencies.getTeamModelFactory();
        _rootGroup = teamModelFactory.createGroupTeamModel(rootGroup);
        setId(rootGroup.getID());
        setLabel(rootGroup.toString());
      } else {
        _rootGroup = null;
        setId(MY_GROUPS_ID);
        setLabel(DisplayKey.get("Java.Team.MyGroups"));
      }
      _rootGroupInitialized = true;
    }
  }

  /**
   * Returns false for a null group or a non-member. A supervisor passes without the membership
   * lookup; otherwise the membership's manager flag decides.
   */
  private static boolean isSupervisorOrManager(User user, Group group) {
    if (group != null) {
      if (group.isSupervisor(user.getID())) {
        return true;
      } else {
        GroupUser groupUser = PLDependencies.getGroupUserFinder().findGroupUserByUserAndGroup(user.getID(), group.getID());
        if (groupUser != null) {
          return groupUser.isManager();
        }
      }
    }
    return false;
  }

  private Group[] findTopLevelGroups() {
    IQueryBeanResult query = PLDependencies.getGroupFinder().findSupervisorOrManagerGroupsByUser(_currUser.getID());
    query.setCacheControl(BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE);
    Set groups = new HashSet();
    CollectionUtil.addAllFromIterator(groups, query.iterator());
    // Drops any group that has an ancestor in the set. The walk goes all the way up, so removals
    // during iteration do not matter: with A > B > C all present, C is still dropped through A
    // even if B is already gone. The topmost group has no ancestor in the set and always stays.
    for (Iterator i = groups.iterator(); i.hasNext();) {
      Group group = (Group) i.next();
      for (Group parent = group.getParent(); parent != null; parent = parent.getParent()) {
        if (groups.contains(parent)) {
          i.remove();
          break;
        }
      }
    }
    // The typed array comes from the entity type, so the result is a real Group[]; it is then
    // sorted by the groups' natural order.
    Group[] result = (Group[]) groups.toArray((Group[]) Group.TYPE.get().makeArrayInstance(groups.size()));
    Arrays.sort(result);
    return result;
  }

}
