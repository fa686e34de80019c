package com.elnovio.pl.system.gosu.custom.library;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.User;

import gw.pl.persistence.core.Key;

/**
 * A set of Gosu utility methods relating to group hierarchy
 */
public class GroupLibrary {
  /**
   * Created lazily on the first call to instance() and reused by every later call.
   */
  private static GroupLibrary g_instance;

  private GroupLibrary() {}

  /**
   * Returns the GroupLibrary singleton
   */
  public static GroupLibrary instance() {
    if (g_instance == null)
      g_instance = new GroupLibrary();
    return g_instance;
  }

  /**
   * Returns the child groups of groupParent
   */
  public Group[] getChildGroups(Group groupParent) {
    // A null parent gives null rather than an empty array, so Gosu callers must check for null.
    if (groupParent == null)
      return null;
    return groupParent.getChildGroups();
  }

  /**
   * Returns groups which user user is a member of
   */
  public Group[] getMembershipGroups(User user) {
    // A null user gives null rather than an empty array.
    if (user == null)
      return null;
    return InternalMethods.asUserInternal(user).getMemberGroups();
  }

  /**
   * Returns true if the user user is a member of the group group
   */
  public boolean isUserAMemberOfGroup(Group group, User user) {
    // A missing group or user counts as not a member instead of raising an error.
    if (group == null || user == null)
      return false;
    // Membership is tested by the user's ID, not by the user object.
    return group.isMember(user.getID());
  }

  /**
   * Returns the ID of the root group of the current user
   */
  public Key getRootGroupId() {
    // Resolved for whoever is the current user at the moment of the call.
    return PLDependencies.getGroupFinder().findRootGroupForCurrentUser().getID();
  }


}
