/*
 * Holds a user list as one tree group whose display text is a fixed localized label; the list is
 * stored as passed and returned as is.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;

import java.util.List;

class UnassignedUsersGroup
{
  private List<UserBase> _users;

  public UnassignedUsersGroup(List<UserBase> users)
  {
    _users = users;
  }

  public List<UserBase> getUsers()
  {
    return _users;
  }

  public String toString()
  {
    return PLDisplayKeys.Java_UserGroupTree_UnassignedUsers.localize();
  }

}
