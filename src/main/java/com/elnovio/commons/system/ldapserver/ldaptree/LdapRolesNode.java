/*
 * Builds the ou=roles branch. The constructor walks every role from the role finder in name order
 * and creates an LdapRoleNode with the users listed for that role. It keeps each child both in a
 * list for getChildren and in a map for getChild.
 */
package com.elnovio.commons.system.ldapserver.ldaptree;

import com.elnovio.commons.system.ldapserver.LdapServer;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.Role;

import gw.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LdapRolesNode extends LdapNode {
    private final List<LdapNode> roleList;
    private final Map<String, LdapNode> roleMap;

    public LdapRolesNode(LdapNode elnovioNode, LdapServer ldapServer, Map<String, List<String>> roleUsers) {
        super(elnovioNode, new Pair("ou", "roles"), new String[]{"organizationalunit"}, ldapServer);

        putAttribute("cn", "Roles");
        roleList = new ArrayList<LdapNode>();
        roleMap = new HashMap<String, LdapNode>();
        Iterator iter = PLDependencies.getRoleFinder().getAllRolesSortedByName().iterator();
        while (iter.hasNext()) {
            Role role = (Role)iter.next();
            // Members are looked up by the role's name, while the child map and the role entry's
            // cn use its display name.
            LdapNode node = makeNode(role, roleUsers.get(role.getName()));
            roleList.add(node);
            // Keys are lower-cased to match getChild; two display names differing only in case
            // share one key, so the later role wins the lookup while both stay in the list.
            roleMap.put(role.getDisplayName().toLowerCase(), node);
        }
    }

    public List<LdapNode> getChildren() {
        return roleList;
    }

    public LdapNode getChild(Pair<String,String> relativeName) {
        if (!relativeName.getFirst().equals("cn")) return null;
        return roleMap.get(relativeName.getSecond().toLowerCase());
    }

    private LdapRoleNode makeNode(Role role, List<String> users) {
        return new LdapRoleNode(this, role, ldapServer, users);
    }

}
