package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Key;

import java.util.List;

/**
 * Returns keys rather than loaded entities for users, groups and security zones.
 */
public interface UserGroupFinder {

  List getGroupsForUser(Key userID);

  List getUsersForGroup(Key groupID);

  List getAllSupervisedOrManagedGroups(Key userID);

  Key getSecurityZoneForGroup(Key groupID);

}
