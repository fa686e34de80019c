/*
 * Holds a user, a group and an array of role assignments exactly as given to the constructor. Each
 * getter returns the stored reference.
 */
package com.elnovio.pl.domain.assignment;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;

public class UserRoleAssignmentSet
{
  private UserBase _user;
  private GroupBase _group;
  /**
   * The array is neither copied on entry nor on return, so callers share and can change it.
   */
  private UserRoleAssignmentBase[] _assignments;

  public UserRoleAssignmentSet(UserBase user, GroupBase group, UserRoleAssignmentBase[] assignments)
  {
    _user = user;
    _group = group;
    _assignments = assignments;
  }

  public UserBase getUser()
  {
    return _user;
  }

  public GroupBase getGroup()
  {
    return _group;
  }

  public UserRoleAssignmentBase[] getAssignments()
  {
    return _assignments;
  }
}
