/*
 * A leaf for one user's membership in a group. The id maps the user id to the group id, so the
 * same user under two groups gets different ids. The label is the user's display name, wrapped in
 * the Supervisor display key when the user is that group's supervisor.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.team.TeamModel;

import java.util.Collections;

public abstract class UserTeamModel extends TeamModelImpl {
  private GroupUser _groupUser;

  public UserTeamModel(GroupUser groupUser)
  {
    super( Collections.singletonMap( groupUser.getUserID(), groupUser.getGroupID() ),
        groupUser.getUser().getDisplayName() );
    _groupUser = groupUser;
    // Compares the user with the group's supervisor through equals; if the group has no
    // supervisor, the label stays the plain display name.
    if( _groupUser.getUser().equals( _groupUser.getGroup().getSupervisor() ) ) {
      setLabel( PLDisplayKeys.Java_Team_Supervisor.localize( getLabel() ) );
    }
  }

  public boolean isFolder()
  {
    return false;
  }

  /**
   * User entries are leaves and cannot be expanded.
   */
  public TeamModel[] getSubModels()
  {
    throw new UnsupportedOperationException();
  }

  protected GroupUser getGroupUser()
  {
    return _groupUser;
  }

  public GroupBase[] getChildGroupsSortedByName()
  {
    throw new UnsupportedOperationException();
  }

  public GroupUser[] getChildUsersSortedByName()
  {
    throw new UnsupportedOperationException();
  }
}
