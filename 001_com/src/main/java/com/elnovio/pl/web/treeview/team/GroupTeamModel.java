/*
 * A folder node in the team tree for one group. It lists the child groups and the users from the
 * base class, then appends the special entries it was given. It also computes, once, the ids of
 * the group and of all its descendant groups.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;

import gw.api.team.TeamModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class GroupTeamModel extends TeamModelImpl {
  private GroupBase _group;
  private Key[] _allGroupIds;
  private SpecialEntryTeamModel[] _specials;

  public GroupTeamModel(GroupBase group, SpecialEntryTeamModel[] specials)
  {
    super( group.getID(), group.toString() );
    _group = group;
    // Copies the array so that later changes to the caller's array do not change the entries
    // shown.
    this._specials = new SpecialEntryTeamModel[specials.length];
    System.arraycopy( specials, 0, this._specials, 0, specials.length );
  }

  public boolean isFolder()
  {
    return true;
  }

  public TeamModel[] getSubModels()
  {
    TeamModel[] subModels = super.getSubModels();
    ArrayList result = new ArrayList( subModels.length + _specials.length );
    for( int i = 0; i < subModels.length; i++ ) {
      result.add( i, subModels[i] );
    }
    // Each special is inserted at index subModels.length, ahead of the specials added before it;
    // with two regular entries and specials [A, B], the result is [s0, s1, B, A].
    for( int i = 0; i < _specials.length; i++ ) {
      result.add( subModels.length, _specials[i] );
    }
    return (TeamModel[])(TeamModel[])result.toArray( new TeamModel[result.size()] );
  }

  public GroupBase[] getChildGroupsSortedByName()
  {
    return _group.getChildGroupsSortedByName();
  }

  public GroupUser[] getChildUsersSortedByName()
  {
    return _group.getMembersNoSystemUsersSortedByName();
  }

  public SpecialEntryTeamModel[] getSpecials()
  {
    return _specials;
  }

  protected GroupBase getGroup()
  {
    return _group;
  }

  protected Key[] getAllGroupIds()
  {
    // Computed on the first call and cached; the set keeps each id only once even if groups
    // repeat.
    if( _allGroupIds == null ) {
      Set groupIds = new HashSet();
      addGroupIds( _group, groupIds );
      _allGroupIds = (Key[])(Key[])groupIds.toArray( new Key[groupIds.size()] );
    }
    return _allGroupIds;
  }
}
