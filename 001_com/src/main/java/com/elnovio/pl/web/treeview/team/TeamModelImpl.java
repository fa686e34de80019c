/*
 * The shared base for team tree nodes. It stores the id and label, and it builds a folder's
 * children through the factory: child groups first, then users. Null arrays from the subclass are
 * skipped. Subclasses can replace the id and label after construction.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.team.TeamModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class TeamModelImpl implements TeamModel {
  private Object _id;
  private String _label;

  /**
   * Leaves the id and label null until setId and setLabel are called.
   */
  public TeamModelImpl() {}

  protected TeamModelImpl(Object id, String label)
  {
    _id = id;
    _label = label;
  }

  public TeamModel[] getSubModels()
  {
    // Leaf nodes cannot be expanded.
    if( !isFolder() ) {
      throw new UnsupportedOperationException();
    }
    List result = new ArrayList();
    TeamModelFactory teamModelFactory = PLDependencies.getTeamModelFactory();
    GroupBase[] childGroups = getChildGroupsSortedByName();
    if( childGroups != null ) {
      for( int i = 0; i < childGroups.length; i++ ) {
        GroupBase childGroup = childGroups[i];
        result.add( teamModelFactory.createGroupTeamModel( childGroup ) );
      }
    }
    GroupUser[] groupUsers = getChildUsersSortedByName();
    if( groupUsers != null ) {
      for( int i = 0; i < groupUsers.length; i++ ) {
        GroupUser groupUser = groupUsers[i];
        result.add( teamModelFactory.createUserTeamModel( groupUser ) );
      }
    }
    // The array's element type is TeamModelImpl, so every node the factory returns must be a
    // TeamModelImpl, or toArray throws ArrayStoreException.
    return (TeamModelImpl[])(TeamModelImpl[])result.toArray( new TeamModelImpl[result.size()] );
  }

  /**
   * Walks the group and its descendants depth first and adds each ID to the set; recursion depth
   * equals the depth of the hierarchy.
   */
  protected final void addGroupIds(GroupBase group, Set groupIds)
  {
    groupIds.add( group.getID() );
    GroupBase[] childGroups = group.getChildGroups();
    for( int i = 0; i < childGroups.length; i++ ) {
      GroupBase childGroup = childGroups[i];
      addGroupIds( childGroup, groupIds );
    }
  }

  public Object getId()
  {
    return _id;
  }

  public String getLabel()
  {
    return _label;
  }

  protected final void setId(Object id)
  {
    _id = id;
  }

  protected final void setLabel(String label)
  {
    _label = label;
  }
}
