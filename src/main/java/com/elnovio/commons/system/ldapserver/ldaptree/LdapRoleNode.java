/*
 * Builds one role entry, named by cn and the role's display name, whose uniquemember values hold
 * the DN of each user passed in; a null user list gives a role with no members.
 */
package com.elnovio.commons.system.ldapserver.ldaptree;

import com.elnovio.commons.system.ldapserver.LdapDn;
import com.elnovio.commons.system.ldapserver.LdapServer;

import entity.Role;

import gw.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class LdapRoleNode extends LdapNode {

	public LdapRoleNode(LdapRolesNode parent,  Role role, LdapServer ldapServer, List<String> users) {
		super(parent, new Pair("cn", role.getDisplayName()), new String[]{"groupofuniquenames"}, ldapServer);

		putAttribute("description", role.getDisplayName());
		putAttribute("name", role.getDisplayName());
		if (users != null) {
			for (String user : users) {
				// Each DN runs uid=<lower-cased user>, ou=people, ou=<server namespace>, so user
				// JSmith starts with uid=jsmith.
				List<Pair<String,String>> parts = new ArrayList<Pair<String,String>>();
				parts.add(new Pair("uid", user.toLowerCase()));
				parts.add(new Pair("ou", "people"));
				parts.add(new Pair("ou", ldapServer.getNamespace()));
				putAttribute("uniquemember", new LdapDn(parts).toString());
			}
		}
	}

}
