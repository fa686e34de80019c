/*
 * Leaf node for one group membership, labelled with the user's display name, or with a supervisor
 * form of it when the user supervises that group. Child queries throw.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.GroupUser;

import gw.api.locale.DisplayKey;
import gw.api.team.TeamModel;

import java.util.Collections;

public abstract class UserTeamModel extends TeamModelImpl {

  private GroupUser _groupUser;

  public UserTeamModel(GroupUser groupUser) {
    // The ID maps user ID to group ID, so the same user under two groups gets two distinct IDs.
    super(Collections.singletonMap(InternalMethods.asGroupUserInternal(groupUser).getUserID(), InternalMethods.asGroupUserInternal(groupUser).getGroupID()),
          groupUser.getUser().getDisplayName());
    _groupUser = groupUser;
    // Reads the label just set by the super constructor and wraps it in the localized supervisor
    // text.
    if (_groupUser.getUser().equals(_groupUser.getGroup().getSupervisor())) {
      setLabel(DisplayKey.get("Java.Team.Supervisor", getLabel()));
    }
  }

  public boolean isFolder() {
    return false;
  }

  public TeamModel[] getSubModels() {
    throw new UnsupportedOperationException();
  }

  protected GroupUser getGroupUser() {
    return _groupUser;
  }

  public Group[] getChildGroupsSortedByName() {
    throw new UnsupportedOperationException();
  }

  public GroupUser[] getChildUsersSortedByName() {
    throw new UnsupportedOperationException();
  }
}
