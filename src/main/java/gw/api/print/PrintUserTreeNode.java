/*
 * Pairs a user with an optional group and builds the name printed for that user, which differs
 * when the user supervises that group.
 */
package gw.api.print;

import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.User;

import gw.api.locale.DisplayKey;

/**
 * This class exists to containerize User and related information.
 */
public class PrintUserTreeNode {

	private Group _group;
	private User _user;

	public PrintUserTreeNode(Group group, User user) {
		_group = group;
		_user = user;
	}

	public String getUserDisplayName() {
		// For a supervisor, the contact's display name and the user's public ID are formatted
		// through the "Java.Team.Supervisor.Print" display key; otherwise the plain name is
		// returned.
		String result = _user.getContact().getDisplayName();
		if (isSupervisor()) {
			result = DisplayKey.get("Java.Team.Supervisor.Print", result, _user.getPublicID());
		}
		return result;
	}

	public Group getGroup() {
		return _group;
	}

	public User getUser() {
		return _user;
	}

	private boolean isSupervisor() {
		// False when there is no group; otherwise compares the user's ID with the group's
		// supervisor ID.
		return _group != null && (_user.getID().equals(InternalMethods.asGroupInternal(_group).getSupervisorID()));
  }
}
