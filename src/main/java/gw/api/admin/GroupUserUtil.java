/*
 * Static helpers for group membership. add puts a user into a GroupUser row and attaches that row
 * to its group, but rejects the add when the group and the user both have organizations with
 * different IDs. remove takes the user out of the group inside the user's bundle.
 */
package gw.api.admin;

import com.elnovio.pl.system.internal.InternalMethods;
import com.elnovio.pl.system.locale.DisplayKey;
import com.elnovio.pl.web.controller.UserDisplayableException;

import entity.Group;
import entity.GroupUser;
import entity.User;

import gw.lang.PublishInGosu;

@PublishInGosu
public class GroupUserUtil {

  public static void add(User user, GroupUser gu) {
    // A null membership is silently ignored.
    if (gu == null) {
      return;
    }
    gu.setUser(user);

    if (gu.getGroup().getOrganization() != null && user.getOrganization() != null &&
        !InternalMethods.asGroupInternal(gu.getGroup()).getOrganizationID().equals(InternalMethods.asUserInternal(user).getOrganizationID())) {
      throw new UserDisplayableException(new DisplayKey("Java.Admin.User.InvalidGroupAdd"));
    }

    gu.getGroup().addToUsers(gu);
  }

  public static void remove(User user, Group group) {
    // The group's copy in the user's bundle is used, so the removal is part of the same bundle as
    // the user.
    group = user.getBundle().add(group);
    group.removeUser(user);
  }
}
