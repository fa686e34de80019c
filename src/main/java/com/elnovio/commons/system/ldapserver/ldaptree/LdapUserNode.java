/*
 * Builds one person entry under ou=people from the prepared user data, and looks up the user's
 * groups, roles and supervised groups in maps passed in by the parent, storing each as a
 * comma-joined attribute. It also records the lock state, which authenticate checks before passing
 * the credential's user name and the given password to the login manager.
 */
package com.elnovio.commons.system.ldapserver.ldaptree;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.system.ldapserver.LdapServer;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.User;

import gw.api.util.CurrencyUtil;
import gw.pl.persistence.core.Key;
import gw.plugin.security.UserNamePasswordAuthenticationSource;
import gw.util.Pair;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LdapUserNode extends LdapNode {
    private final User user;
    /**
     * Captured once from the user data at construction, so later changes to the lock are not seen
     * by authenticate.
     */
    private boolean locked;

    public LdapUserNode(LdapPeopleNode parent, UserNodeData userData, User user, LdapServer ldapServer, Map<String, List<Key>> userGroups, Map<String, List<String>> userRoles, Set<Key> supervisedGroups) {
        super(parent, new Pair("uid", userData.getUserName()), new String[]{"inetorgperson"}, ldapServer);

        this.user = user;
        locked = userData.isLocked();

        putAttribute("cn", userData.getDisplayName());
        // Falls back to the default locale's code when the user has no language; any failure there
        // is rethrown unchecked.
        if (user.getLanguage() != null) {
            putAttribute("preferredlanguage", user.getLanguage().getCode());
        } else {
            try {
                String code = MetadataDependencies.getLocaleFactory().getDefaultLocale().getCode();
                putAttribute("preferredlanguage", code);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }
        putAttribute("defaultapplicationcurrency", CurrencyUtil.getDefaultCurrency().getCode());
        // Optional contact and name attributes are only put when the user data holds a value.
        if (userData.getEmailAddress1() != null) {
            putAttribute("mail", userData.getEmailAddress1());
        }
        if (userData.getFaxPhone() != null) {
            putAttribute("facsimiletelephonenumber", userData.getFaxPhone());
        }
        if (userData.getFirstName() != null) {
            putAttribute("givenname", userData.getFirstName());
        }
        if (userData.getLastName() != null) {
            putAttribute("sn", userData.getLastName());
        }
        if (userData.getHomePhone() != null) {
            putAttribute("homephone", userData.getHomePhone());
        }
        if (userData.getCellPhone() != null) {
            putAttribute("mobile", userData.getCellPhone());
        }
        StringBuilder sb = new StringBuilder();
        StringBuilder roles = new StringBuilder();
        StringBuilder supervisingGroups = new StringBuilder();
        // Groups and roles are keyed by user name, while supervised groups were already looked up
        // by user ID in the parent; a null entry leaves its builder empty, so the attribute
        // becomes an empty string.
        getAllGroups(sb, userGroups.get(userData.getUserName()));
        getAllRoles(roles, userRoles.get(userData.getUserName()));
        getAllSupervisingGroups(supervisingGroups, supervisedGroups);

        putAttribute("groups", sb.toString());
        putAttribute("roles", roles.toString());
        putAttribute("supervisinggroups", supervisingGroups.toString());
        putAttribute("gwapplinkbackurl", ldapServer.getGwAppLinkBackUrl());
    }

    /**
     * Appends the keys' string forms in the set's iteration order, separated by commas with no
     * spaces; getAllGroups and getAllRoles follow the same pattern for their lists.
     */
    private void getAllSupervisingGroups(StringBuilder sb, Set<Key> supervisedGroups) {
        if (supervisedGroups == null) return;
        Iterator<Key> iter = supervisedGroups.iterator();
        sb.append(iter.next().toString());
        while(iter.hasNext()) {
            sb.append(",").append(iter.next().toString());
        }
    }

    private void getAllGroups(StringBuilder sb, List<Key> groups) {
        if (groups == null) return;
        Iterator<Key> iter = groups.iterator();
        sb.append(iter.next().toString());
        while(iter.hasNext()) {
            sb.append(",").append(iter.next().toString());
        }
    }

    /**
     * For example, roles Manager and Clerk produce Manager,Clerk.
     */
    private void getAllRoles(StringBuilder sb, List<String> userRoles) {
        if (userRoles == null) return;
        Iterator<String> iter = userRoles.iterator();
        sb.append(iter.next());
        while(iter.hasNext()) {
            sb.append(",").append(iter.next());
        }
    }

    /**
     * A locked user gets false without the login manager being called; otherwise any exception
     * from authentication also yields false, and only a call that completes returns true.
     */
    public boolean authenticate(String password) {
        if (locked) return false;
        // The credential's user name is used here, not the uid that names the entry.
        String username = user.getCredential().getUserName();
        try {
            UserNamePasswordAuthenticationSource sourceData = new UserNamePasswordAuthenticationSource(username, password);
            PLDependencies.getLoginManager().authenticate(sourceData);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
