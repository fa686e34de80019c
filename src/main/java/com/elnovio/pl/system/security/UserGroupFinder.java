/*
 * Contract for key-based lookups between users, groups, supervised or managed groups, and a
 * group's security zone.
 */
package com.elnovio.pl.system.security;

import gw.pl.persistence.core.Key;

import java.util.List;

public interface UserGroupFinder {

  List<Key> getGroupsForUser(Key userID);

  List<Key> getUsersForGroup(Key groupID);

  List<Key> getAllSupervisedOrManagedGroups(Key userID);

  Key getSecurityZoneForGroup(Key groupID);

}
