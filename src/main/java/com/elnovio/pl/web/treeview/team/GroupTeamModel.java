/*
 * Folder node for one group whose children, built by TeamModelImpl.getSubModels from its child
 * groups and non-system members, are followed by the special entries given at construction. It
 * also gathers the IDs of the group and all its descendants once, then caches them.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.GroupUser;

import gw.api.team.TeamModel;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class GroupTeamModel extends TeamModelImpl {

  private SpecialEntryTeamModel[] _specials;
  private Group _group;
  private Key[] _allGroupIds;

  public GroupTeamModel(Group group, SpecialEntryTeamModel[] specials) {
    super(group.getID(), group.toString());

    _group = group;
    // Shallow copy, so later changes to the caller's array leave this node's specials unchanged.
    _specials = new SpecialEntryTeamModel[specials.length];
    System.arraycopy(specials, 0, _specials, 0, specials.length);
  }

  public boolean isFolder() {
    return true;
  }

  public TeamModel[] getSubModels() {
    TeamModel[] subModels = super.getSubModels();

    ArrayList result = new ArrayList(subModels.length + _specials.length);

    for (int i = 0; i < subModels.length; i++) {
      result.add(i, subModels[i]);
    }

    for (int i = 0; i < _specials.length; i++) {
      // Each special is inserted at the same index, right after the regular sub-models, so they
      // end in reverse order: specials [A, B] give [..., B, A].
      result.add(subModels.length, _specials[i]);
    }

    return (TeamModel[]) result.toArray(new TeamModel[result.size()]);
  }

  public Group[] getChildGroupsSortedByName() {
    return InternalMethods.asGroupInternal(_group).getChildGroupsSortedByName();
  }

  public GroupUser[] getChildUsersSortedByName() {
    return _group.getMembersNoSystemUsersSortedByName();
  }

  public SpecialEntryTeamModel[] getSpecials() {
    return _specials;
  }

  protected Group getGroup() {
    return _group;
  }

  protected Key[] getAllGroupIds() {
    if (_allGroupIds == null) {
      Set groupIds = new HashSet();
      addGroupIds(_group, groupIds);
      _allGroupIds = (Key[]) groupIds.toArray(new Key[groupIds.size()]);
    }

    return _allGroupIds;
  }

}
