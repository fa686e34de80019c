package com.elnovio.pl.domain.assignment;

import entity.Group;
import entity.User;
import entity.UserRoleAssignmentDelegate;

/**
 * A simple grouping of the role assignments for one user in one group.
 */

public class UserRoleAssignmentSet
{
    private User _user;
    private Group _group;
    /**
     * The array is stored as given and is not copied. getAssignments returns this same array, so
     * changes a caller makes to it are visible here.
     */
    private UserRoleAssignmentDelegate[] _assignments;

    /**
     * Creates an assignment set.
     */
    public UserRoleAssignmentSet( User user, Group group, UserRoleAssignmentDelegate[] assignments )
    {
        _user = user;
        _group = group;
        _assignments = assignments;
    }
    
    public User getUser()
    {
        return _user;
    }
    
    public Group getGroup()
    {
      return _group;
    }

    public UserRoleAssignmentDelegate[] getAssignments()
    {
        return _assignments;
    }
}
