/*
 * Base for the tree nodes. It holds an ID and a label, and builds a folder's children by asking
 * the subclass for its child groups and group users, then having the factory wrap each one. Child
 * groups come first, then users, each in the order returned. It also offers a recursive helper
 * that gathers a group's ID together with those of all its descendants.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Group;
import entity.GroupUser;

import gw.api.team.TeamModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class TeamModelImpl implements TeamModel {

  private Object _id;
  private String _label;

  public TeamModelImpl() {
  }

  protected TeamModelImpl(Object id, String label) {
    _id = id;
    _label = label;
  }

  /**
   * Leaf nodes reject this; a null child array is treated as empty.
   */
  public TeamModel[] getSubModels() {
    if (!isFolder()) {
      throw new UnsupportedOperationException();
    }

    List result = new ArrayList();
    TeamModelFactory teamModelFactory = PLDependencies.getTeamModelFactory();

    Group[] childGroups = getChildGroupsSortedByName();
    if (childGroups != null) {
      for (int i = 0; i < childGroups.length; i++) {
        Group childGroup = childGroups[i];
        GroupTeamModel teamModel = teamModelFactory.createGroupTeamModel(childGroup);
        result.add(teamModel);
      }
    }

    GroupUser[] groupUsers = getChildUsersSortedByName();
    if (groupUsers != null) {
      for (int i = 0; i < groupUsers.length; i++) {
        GroupUser groupUser = groupUsers[i];
        UserTeamModel userTeamModel = teamModelFactory.createUserTeamModel(groupUser);
        result.add(userTeamModel);
      }
    }

    // The array type is TeamModelImpl[], which holds because the factory's group and user models
    // both extend this class.
    return (TeamModelImpl[]) result.toArray(new TeamModelImpl[result.size()]);
  }

  /**
   * Depth-first; the set keeps each ID once when callers pass overlapping subtrees.
   */
  protected final void addGroupIds(Group group, Set groupIds) {
    groupIds.add(group.getID());
    Group[] childGroups = group.getChildGroups();
    for (int i = 0; i < childGroups.length; i++) {
      Group childGroup = childGroups[i];
      addGroupIds(childGroup, groupIds);
    }
  }

  public Object getId() {
    return _id;
  }

  public String getLabel() {
    return _label;
  }

  protected final void setId(Object id) {
    _id = id;
  }

  protected final void setLabel(String label) {
    _label = label;
  }

}
