/*
 * The top of the team tree for the current user. On first use it decides once whether the user
 * supervises or manages the root group. If so, children, users, group ids and the group itself
 * come from a GroupTeamModel for that root group, and the node takes that group's id and label. If
 * not, the node becomes a "My Groups" folder over the highest groups the user supervises or
 * manages, with no users. Id and label are set only during that step, so their getters run it
 * first.
 */
package com.elnovio.pl.web.treeview.team;

import com.elnovio.commons.entity.Key;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import gw.api.database.BeanCacheControl;
import gw.api.database.IQueryBeanResult;
import gw.api.team.TeamModel;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class RootTeamModel extends TeamModelImpl {
  /**
   * Shared identity object used as the id of every "My Groups" root.
   */
  private static final Object MY_GROUPS_ID = new Object();
  /**
   * The current user is captured once, when the object is created.
   */
  private UserBase _currUser = PLDependencies.getCommonDependencies().getCurrentUser();
  private GroupTeamModel _rootGroup;
  /**
   * A separate flag is needed because a null _rootGroup is a valid result of initialization.
   */
  private boolean _rootGroupInitialized;
  private GroupBase[] _subGroups;
  private Key[] _allGroupIds;

  public TeamModel[] getSubModels()
  {
    if( getRootGroup() != null ) {
      return getRootGroup().getSubModels();
    }
    // Without a root group, the base class builds the children from the top-level groups; there
    // are no users.
    return super.getSubModels();
  }

  public GroupBase[] getChildGroupsSortedByName()
  {
    initializeSubGroups();
    return _subGroups;
  }

  public GroupUser[] getChildUsersSortedByName()
  {
    if( getRootGroup() != null ) {
      return getRootGroup().getChildUsersSortedByName();
    }
    return new GroupUser[0];
  }

  public Key[] getAllGroupIds()
  {
    if( getRootGroup() != null ) {
      return getRootGroup().getAllGroupIds();
    }
    // Combines each top-level group with all of its descendants.
    initializeGroupIds();
    return _allGroupIds;
  }

  public GroupBase getGroup()
  {
    return getRootGroup() == null ? null : getRootGroup().getGroup();
  }

  public boolean isFolder()
  {
    return true;
  }

  public Object getId()
  {
    // Initializes first, because the id is only assigned during initialization.
    initializeRootGroup();
    return super.getId();
  }

  public String getLabel()
  {
    initializeRootGroup();
    return super.getLabel();
  }

  private GroupTeamModel getRootGroup()
  {
    initializeRootGroup();
    return _rootGroup;
  }

  private void initializeGroupIds()
  {
    if( _allGroupIds == null ) {
      Set groupIds = new HashSet();
      GroupBase[] childGroups = getChildGroupsSortedByName();
      for( int i = 0; i < childGroups.length; i++ ) {
        addGroupIds( childGroups[i], groupIds );
      }
      _allGroupIds = (Key[])(Key[])groupIds.toArray( new Key[groupIds.size()] );
    }
  }

  private void initializeSubGroups()
  {
    if( _subGroups == null ) {
      if( getRootGroup() != null ) {
        _subGroups = getRootGroup().getChildGroupsSortedByName();
      } else {
        _subGroups = findTopLevelGroups();
      }
    }
  }

  private void initializeRootGroup()
  {
    if( !_rootGroupInitialized ) {
      GroupBase rootGroup = PLDependencies.getGroupFinder().findRootGroup( _currUser );
      // A null root group counts as neither supervisor nor manager, so the "My Groups" branch is
      // taken.
      if( isSupervisorOrManager( _currUser, rootGroup ) ) {
        TeamModelFactory teamModelFactory = PLDependencies.getTeamModelFactory();
        _rootGroup = teamModelFactory.createGroupTeamModel( rootGroup );
        setId( rootGroup.getId() );
        setLabel( rootGroup.toString() );
      } else {
        _rootGroup = null;
        setId( MY_GROUPS_ID );
        setLabel( PLDisplayKeys.Java_Team_MyGroups.localize() );
      }
      _rootGroupInitialized = true;
    }
  }

  /**
   * Returns true if the user is the group's supervisor, or if the user's membership record in the
   * group is marked as manager; returns false for a null group.
   */
  private static boolean isSupervisorOrManager(UserBase user, GroupBase group )
  {
    if( group != null ) {
      if( group.isSupervisor( user.getID() ) ) {
        return true;
      }
      GroupUser groupUser = PLDependencies.getGroupUserFinder().findGroupUserByUserAndGroup( user.getID(), group.getID() );
      if( groupUser != null && groupUser.isManager() ) {
        return true;
      }
    }
    return false;
  }

  /**
   * Drops every group that has an ancestor also in the set. For example, managed groups A, its
   * child B, and C give [A, C], sorted by GroupBase's natural ordering.
   */
  private GroupBase[] findTopLevelGroups()
  {
    IQueryBeanResult query = PLDependencies.getGroupFinder().findSupervisorOrManagerGroupsByUser( _currUser.getId() );
    // Loads results through the global bean cache and updates that cache as well.
    query.setCacheControl( BeanCacheControl.LOAD_USING_AND_UPDATE_GLOBAL_CACHE );
    Set groups = new HashSet();
    CollectionUtil.addAllFromIterator( groups, query.iterator() );
    for( Iterator i = groups.iterator(); i.hasNext(); ) {
      GroupBase group = (GroupBase)i.next();
      for( GroupBase parent = group.getParent(); parent != null; parent = parent.getParent() ) {
        if( groups.contains( parent ) ) {
          // Removes through the iterator so the set can be changed during iteration without a
          // ConcurrentModificationException.
          i.remove();
          break;
        }
      }
    }
    GroupBase[] result = (GroupBase[])(GroupBase[])groups.toArray( new GroupBase[groups.size()] );
    Arrays.sort( result );
    return result;
  }
}
