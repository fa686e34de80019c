/*
 * Static Gosu helpers that add a user to a group or remove a user from one. Adding fills in the
 * user on a GroupUser that the caller supplies. It then checks that the group and the user belong
 * to the same organization and links the GroupUser into the group. Removing first brings the group
 * into the user's bundle, so the change is made in the same bundle as the user.
 */
package gw.api.admin;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.GroupUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.locale.PLDisplayKeys;
import com.elnovio.pl.web.controller.UserDisplayableException;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class GroupUserUtil
{
  @Scriptable ( ScriptabilityModifier.ALL )
  public static void add(UserBase user, GroupUser gu)
  {
    // A null GroupUser makes the call do nothing.
    if ( gu == null ) {
      return;
    }
    // The user is set before the organization check, so when the exception is thrown the GroupUser
    // already refers to the user but has not been added to the group.
    gu.setUser( user );
    // Rejects the add only when both sides have an organization and the organization IDs differ;
    // if either organization is null, the add goes ahead.
    if ( gu.getGroup().getOrganization() != null && user.getOrganization() != null && !gu.getGroup().getOrganizationID().equals(user.getOrganizationID())) {
      throw new UserDisplayableException(PLDisplayKeys.Java_Admin_User_InvalidGroupAdd);
    }
    gu.getGroup().addToUsers( gu );
  }

  @Scriptable ( ScriptabilityModifier.ALL )
  public static void remove(UserBase user, GroupBase group) {
    // The copy returned by the user's bundle replaces the parameter, so the removal is made in the
    // user's bundle rather than the one the caller passed in.
    group = user.getBundle().add( group );
    group.removeUser( user );
  }
}
