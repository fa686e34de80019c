/*
 * Gives script code one shared, lazily created instance with null-guarded helpers over groups and
 * users: the child groups of a group, the groups a user belongs to, a membership test, and the
 * root group's key for the current user, taken from the group finder that PLDependencies supplies.
 */
package com.elnovio.pl.system.gosu.custom.library;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;

public class GroupLibrary
{
  private static GroupLibrary g_instance = null;

  private GroupLibrary()
  {
  }

  public static GroupLibrary instance()
  {
    if( g_instance == null )
    {
      g_instance = new GroupLibrary();
    }
    return g_instance;
  }

  @SuppressWarnings("unused")
  public GroupBase[] getChildGroups( GroupBase groupParent )
  {
    if( groupParent == null )
    {
      // A null parent gives null, not an empty array.
      return null;
    }
    return groupParent.getChildGroups();
  }

  @SuppressWarnings("unused")
  public GroupBase[] getMembershipGroups( UserBase user )
  {
    if( user == null )
    {
      return null;
    }
    return user.getMemberGroups();
  }

  @SuppressWarnings("unused")
  public boolean isUserAMemberOfGroup( GroupBase group, UserBase user )
  {
    if( group == null || user == null )
    {
      return false;
    }
    // Membership is tested by the user's id rather than by the user object.
    return group.isMember( user.getId() );
  }

  @SuppressWarnings("unused")
  public Key getRootGroupId()
  {
    return PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getId();
  }
}
