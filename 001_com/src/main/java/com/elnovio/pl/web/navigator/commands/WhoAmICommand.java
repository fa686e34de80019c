/*
 * Writes a report on the current user: the user itself, each group from getAllGroups, and each
 * role with its display name and description. With the -p argument it also lists every privilege
 * of every role. User, group and role text is HTML-escaped with StringEscapeUtils, and list lines
 * are indented with non-breaking spaces.
 */
package com.elnovio.pl.web.navigator.commands;

import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.Role;
import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;

import java.io.Writer;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Shows information on the current user.
 *
 */
public final class WhoAmICommand extends QuickjumpCommand {
  public WhoAmICommand(String displayName) {
    super(displayName);
  }

  @Override
  public void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
    UserBase currentUser = PLDependencies.getCommonDependencies().getCurrentUser();
    write(out, "User : ");
    // The user's toString forms the header line and is escaped so that markup characters show
    // literally in the output.
    write(out, StringEscapeUtils.escapeHtml(currentUser.toString()));
    write(out, "\n");

    // Get the Groups
    Set groups = currentUser.getAllGroups();
    write(out, "\nGroups For User : \n");
    for (Iterator iterator = groups.iterator(); iterator.hasNext();) {
      GroupBase g = (GroupBase) iterator.next();
      write(out, "&nbsp;&nbsp;");
      write(out, StringEscapeUtils.escapeHtml(g.getName()));
      write(out, "\n");
    }


    // Get the Roles
    UserRole[] roles = currentUser.getRoles();

    write(out, "\nRoles For User : \n");

    // Each role line reads as the indent, then the role display name, " - ", and its description.
    for (int i = 0; i < roles.length; i++) {
      UserRole role = roles[i];
      write(out, "&nbsp;&nbsp;");
      write(out, StringEscapeUtils.escapeHtml(role.getRole().getDisplayName()));
      write(out, " - ");
      write(out, StringEscapeUtils.escapeHtml(role.getRole().getDescription()));
      write(out, "\n");
    }


    // Get the Privileges, but only if the "-p" flag is set
    if (ArrayUtils.contains(args, "-p")) {
      // Privileges are listed per role, so a privilege granted by two roles appears twice, once
      // under each.
      roles = currentUser.getRoles();
      write(out, "\nPrivileges For User : \n");
      for (int i = 0; i < roles.length; i++) {
        Role role = roles[i].getRole();
        RolePrivilege[] privileges = role.getPrivileges();
        for (int j = 0; j < privileges.length; j++) {
          RolePrivilege privilege = privileges[j];
          write(out, "&nbsp;&nbsp;");
          write(out, privilege.getPermission().getUnlocalizedName());
          write(out, " - ");
          write(out, privilege.getPermission().getDescription());
          write(out, "\n");
        }
      }
    }
  }


  @Override
  public boolean isPermitted() {
    // Returns true for any user, overriding the base class default of false.
    return true;
  }
}
