/*
 * Answers group-membership questions for the security layer and returns the answers as lists of
 * keys. Group finder queries supply membership, supervisor, manager and parent-child results. The
 * entity source loads a single group to read its members or its security zone. For supervised or
 * managed groups, each group found directly is followed by its whole subtree, gathered by a
 * recursive depth-first walk over child groups.
 */
package com.elnovio.pl.system.security;

import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.GroupUser;

import gw.api.database.IQueryBeanResult;
import org.apache.commons.collections.IteratorUtils;
import gw.pl.persistence.core.Key;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UserGroupFinderStandardImpl
    implements UserGroupFinder
{

  /**
   * Copies the keys from the membership query into a list, in the order the query's key iterator
   * yields them.
   */
  public List<Key> getGroupsForUser( Key userID )
  {
    IQueryBeanResult qp = PLDependencies.getGroupFinder().findMembershipGroupsByUser( userID );
    return IteratorUtils.toList( qp.keyIterator() );
  }

  /**
   * Loads the group and maps each member record to its user key, keeping member order; the list is
   * sized to the member count up front.
   */
  public List<Key> getUsersForGroup( Key groupID )
  {
    Group group = (Group) PLDependencies.getCommonDependencies().getEntitySource().loadBean( groupID );
    GroupUser[] groupUsers = group.getMembers();
    List<Key> members = new ArrayList<Key>( groupUsers.length );
    for( GroupUser groupUser : groupUsers )
    {
      members.add( InternalMethods.asGroupUserInternal( groupUser ).getUserID() );
    }
    return members;
  }

  public List<Key> getAllSupervisedOrManagedGroups( Key userID )
  {
    IQueryBeanResult qp = PLDependencies.getGroupFinder().findBySupervisorId( userID );
    List<Key> supervisedGroups = CollectionUtil.buildListFromIterator( qp.keyIterator() );

    qp = PLDependencies.getGroupFinder().findManagerGroupsByUser( userID );
    CollectionUtil.addAllFromIterator( supervisedGroups, qp.keyIterator() );

    // Neither query found a group, so the shared immutable empty list is returned rather than a
    // new list.
    if( supervisedGroups.isEmpty() )
    {
      return Collections.emptyList();
    }

    ArrayList<Key> retVal = new ArrayList<Key>();
    for( Key groupID : supervisedGroups )
    {
      retVal.add( groupID );
      // Each group is followed by all its descendants. For group A with children B and C, where B
      // has child D, the result is A, B, D, C. A group found by both queries, or also lying under
      // another found group, appears more than once.
      addAllChildren( groupID, retVal );
    }
    return retVal;
  }

  public Key getSecurityZoneForGroup( Key groupID )
  {
    Group group = (Group) PLDependencies.getCommonDependencies().getEntitySource().loadBean( groupID );
    return InternalMethods.asGroupInternal( group ).getSecurityZoneID();
  }

  /**
   * Appends the children of groupID in query order and recurses into each child before moving to
   * the next sibling.
   */
  private void addAllChildren( Key groupID, List<Key> groupList )
  {
    IQueryBeanResult qp = PLDependencies.getGroupFinder().findByParentId( groupID );

    Iterator it = qp.keyIterator();
    while( it.hasNext() )
    {
      Key childID = (Key) it.next();
      groupList.add( childID );
      addAllChildren( childID, groupList );
    }
  }
}
