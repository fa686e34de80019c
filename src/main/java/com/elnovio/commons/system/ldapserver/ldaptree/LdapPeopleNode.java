/*
 * Builds the ou=people branch of the LDAP tree. The constructor queries every user holding a role
 * privilege with the reporting-view permission. It turns each user found in the given user-data
 * map into an LdapUserNode, and stores the node in an ordered list for getChildren and in a map
 * keyed by lower-cased user name for getChild. The used flags live on the caller's UserNodeData,
 * so a user already marked used is skipped.
 */
package com.elnovio.commons.system.ldapserver.ldaptree;

import com.elnovio.commons.system.ldapserver.LdapServer;

import entity.RolePrivilege;
import entity.User;
import entity.UserRole;

import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;
import gw.pl.persistence.core.Key;
import gw.util.Pair;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import typekey.SystemPermissionType;

public class LdapPeopleNode extends LdapNode {
    private final List<LdapNode> userList;
    private final Map<String, LdapNode> userMap;

    public LdapPeopleNode(LdapNode elnovioNode, LdapServer ldapServer, Map<String, List<Key>> userGroups, Map<String, List<String>> userRoles, Map<Key, UserNodeData> idUserName, Map<Key, Set<Key>> userSupervisedGroups) {
        super(elnovioNode, new Pair("ou", "people"), new String[]{"organizationalunit"}, ldapServer);

        putAttribute("cn", "people");
        userList = new LinkedList<LdapNode>();
        userMap = new HashMap<String, LdapNode>();
        Query<User> q = Queries.createQuery(User.TYPE.get());
        // Joins User to UserRole to Role to RolePrivilege so that only users whose roles carry the
        // reporting-view permission are selected.
        q.join(UserRole.USER_PROP.get()).join(UserRole.ROLE_PROP.get()).join(RolePrivilege.ROLE_PROP.get()).compare(RolePrivilege.PERMISSION_PROP.get(), Relop.Equals, SystemPermissionType.TC_REPORTING_VIEW.get());
        for (User user : q.select()) {
            UserNodeData userData = idUserName.get(user.getID());
            // Users missing from the map are left out, and the used check keeps a single node if
            // the join returns a user more than once.
            if (userData == null || userData.isUsed()) {
                continue;
            }
            LdapNode userNode = makeNode(userData, user, userGroups, userRoles, userSupervisedGroups.get(user.getID()));
            userData.setUsed();
            userList.add(userNode);
            userMap.put(userData.getUserName().toLowerCase(), userNode);
        }
    }

    public List<LdapNode> getChildren() {
        return userList;
    }

	/**
	 * Only a uid name can match, and the lookup value is lower-cased like the keys, so uid=JSmith
	 * finds the node stored under jsmith.
	 */
	public LdapNode getChild(Pair<String,String> relativeName) {
		if (!relativeName.getFirst().equals("uid")) return null;
		return userMap.get(relativeName.getSecond().toLowerCase());
	}

	private LdapUserNode makeNode(UserNodeData userData, User user, Map<String, List<Key>> userGroups, Map<String, List<String>> userRoles, Set<Key> supervisedGroupIds) {
		return new LdapUserNode(this, userData, user, ldapServer, userGroups, userRoles, supervisedGroupIds);
	}

}
