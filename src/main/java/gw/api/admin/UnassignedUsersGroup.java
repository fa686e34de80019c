/*
 * Wraps the list of users shown under the unassigned-users tree node; toString gives that node's
 * localized label.
 */
package gw.api.admin;

import entity.User;

import gw.api.locale.DisplayKey;

import java.util.List;

public class UnassignedUsersGroup {

  private List<User> _users;

  public UnassignedUsersGroup(List<User> users) {
    _users = users;
  }

  public List<User> getUsers() {
    return _users;
  }

  public String toString() {
    return DisplayKey.get("Java.UserGroupTree.UnassignedUsers");
  }
}
