package com.elnovio.pl.system.security;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentReaderHashMap;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.bundle.EntitySourceWrapper;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A cache for permission queries. Listens for global changes to operate automatically. This is a completely automated cache, with
 * no exposed API. You can turn it on and off if you like, however.
 */
public class PermissionCacheImpl implements PermissionCache, GlobalCacheListener, ImInUrData {

  private EntitySource _entitySource;
  private UserGroupFinder _userGroupFinder;
  private Map _userMap;
  private final Map _userGroupMap;
  private Map _supervisedUserMap;
  private Map _securityZoneMap;
  /**
   * Volatile so that a change made by setEnabled on one thread is seen by readers on other threads
   * without locking.
   */
  private volatile boolean _enabled = false;
  /**
   * Counts removals from _userMap. Changed only while holding the _userMap lock.
   */
  private volatile long _userMapVersion = 0;

  public static void init() {
    PermissionCacheImpl instance = new PermissionCacheImpl();
    PLDependencies.setPermissionCache(instance);
  }

  /**
   * Default constructor
   */
  public PermissionCacheImpl() {
    this(new EntitySourceWrapper(), new UserGroupFinderStandardImpl());
  }

  /**
   * Package-level constructor.
   *
   * @param entitySource tries to load <code>Bean</code>s as needed
   * @param userGroupFinder finds what groups a user is part of
   */
  PermissionCacheImpl(EntitySource entitySource, UserGroupFinder userGroupFinder) {
    _entitySource = entitySource;
    _userGroupFinder = userGroupFinder;
    // These maps allow unlocked reads. Every write below also locks on the map itself.
    _userMap = new ConcurrentReaderHashMap();
    _userGroupMap = new ConcurrentReaderHashMap();
    _supervisedUserMap = new ConcurrentReaderHashMap();
    _securityZoneMap = new ConcurrentReaderHashMap();
  }

  //--- ImInUrData

  public void flushCaches() {
    flushAllCaches();
  }

  public void resetStatistics() {}

  //--- Startable

  public void start() {
    setEnabled(true);
    // The cache is enabled before the listener is added, so lookups are cached from this point on.
    PLDependencies.getGlobalCache().addListener(this);
  }

  public void stop() {
    try {
      // An IllegalArgumentException from removeListener is ignored so that disabling and flushing
      // still run.
      PLDependencies.getGlobalCache().removeListener(this);
    } catch (IllegalArgumentException iae) {
      // ignore
    }
    setEnabled(false);
    // Flushing after disabling leaves no entries from before the stop for a later start to return.
    flushAllCaches();
  }

  //--- Implementing PermissionCache

  public boolean hasPermission(Key userID, SystemPermissionType permissionType) {
    return getPrivilegesForUser(userID).contains(permissionType);
  }

  /**
   * Returns the permissions for a given user. If the cache is disabled for some reason, the actual permissions are calculated.
   *
   * @param userID the user id for which to return permissions.
   * @return a set of permissions associated with the given user's roles.
   */
  public Set getPrivilegesForUser(Key userID) {
    // When disabled, each call recomputes and nothing is stored.
    if (!_enabled)
      return constructPermissionSet(userID);

    Set permissionSet = (Set) _userMap.get(userID);
    // Get-then-put is not atomic. Two threads may both build the set; the last put wins, and both
    // results come from the same data.
    if (permissionSet == null)
      permissionSet = initPrivilegesForUser(userID);

    return permissionSet;
  }

  /**
   * Constructs a set of permissions for a given user and populates the cache.
   *
   * @param userID the current user
   * @return the set of permissions of the user.
   */
  private Set initPrivilegesForUser(Key userID) {
    // Built outside the lock so bean loading does not block other writers.
    long version = _userMapVersion;
    Set permissionSet = constructPermissionSet(userID);
    synchronized (_userMap) {
      if (version == _userMapVersion)
        _userMap.put(userID, permissionSet);
    }
    return permissionSet;
  }

  /**
   * Returns the set of group IDs for a given user.
   *
   * @param userID the id of the user for whom to return groups
   * @return the set of the user's group IDs
   */
  public Set getGroupIDSet(Key userID) {
    if (!_enabled)
      return constructGroupSet(userID);

    Set groupSet = (Set) _userGroupMap.get(userID);
    if (groupSet == null) {
      groupSet = constructGroupSet(userID);
      synchronized (_userGroupMap) {
        _userGroupMap.put(userID, groupSet);
      }
    }
    return groupSet;
  }

  /**
   * Returns the set of supervised user IDs for a given user.
   *
   * @param userID the id of the user for whom to return supervised user
   * @return the set of the user's supervised user IDs
   */
  public Set getSupervisedUserIDSet(Key userID) {
    if (!_enabled)
      return constructSupervisedUserSet(userID);

    Set supervisedUserSet = (Set) _supervisedUserMap.get(userID);
    if (supervisedUserSet == null) {
      supervisedUserSet = constructSupervisedUserSet(userID);
      synchronized (_supervisedUserMap) {
        _supervisedUserMap.put(userID, supervisedUserSet);
      }
    }
    return supervisedUserSet;
  }

  public Set getSecurityZoneIDSet(Key userID) {
    if (!_enabled)
      return constructSecurityZoneIDSet(userID);

    Set securityZoneSet = (Set) _securityZoneMap.get(userID);
    if (securityZoneSet == null) {
      securityZoneSet = constructSecurityZoneIDSet(userID);
      synchronized (_securityZoneMap) {
        _securityZoneMap.put(userID, securityZoneSet);
      }
    }
    return securityZoneSet;
  }

  /**
   * Sets whether the cache is used. When disabled, all values are constructed anew on every call.
   *
   * @param enabled whether to enable.
   */
  public void setEnabled(boolean enabled) {
    this._enabled = enabled;
  }

  /**
   * Clears the permissions cache for the given user.
   *
   * @param userID the id of the user whose permissions might be stale. (Regardless, they'll be cleared.)
   */
  public void flushCacheForUser(Key userID) {
    // Only the permission map is cleared; the group, zone and supervised-user maps keep their
    // entries for this user.
    synchronized (_userMap) {
      _userMap.remove(userID);
      _userMapVersion++;
    }
  }

  /**
   * Flushes all cached role / user associations.
   */
  public void flushAllCaches() {
    synchronized (_userMap) {
      _userMap.clear();
      _userMapVersion++;
    }
    clearGroupRelatedMaps();
  }

  /**
   * Implementation of {@link GlobalCacheListener}.
   */
  public void cacheChanged(CacheChangeBatch batch) {
    if (batch.containsChangesFor(UserBase.TYPE.get())) {
      CacheChange[] updates = batch.getUpdatedOfBeanClass(UserBase.TYPE.get());
      for (int i = 0; i < updates.length; i++) {
        // An updated or removed user loses only that user's cached permissions.
        flushCacheForUser(updates[i].getVersionKey().getId());
      }
      CacheChange[] removals = batch.getRemovedOfBeanClass(UserBase.TYPE.get());
      for (int i = 0; i < removals.length; i++) {
        flushCacheForUser(removals[i].getVersionKey().getId());
      }
    }

    if (batch.containsChangesFor(RolePrivilege.TYPE.get())) {
        // Any role privilege change clears every user's permissions, because the users it affects
        // are not worked out.
        synchronized (_userMap) { _userMap.clear(); _userMapVersion++; }
    }

    if (batch.containsChangesFor(GroupBase.TYPE.get())) {
      // Security zones and supervised users are derived from groups, so all three group-based maps
      // are cleared together.
      clearGroupRelatedMaps();
    }
  }

  private void clearGroupRelatedMaps() {
    synchronized (_userGroupMap) {
      _userGroupMap.clear();
    }

    synchronized (_securityZoneMap) {
      _securityZoneMap.clear();
    }

    synchronized (_supervisedUserMap) {
      _supervisedUserMap.clear();
    }
  }

  /**
   * Constructs a set of permissions available for the current user, personally.
   *
   * @param userID the current user
   * @return an unmodifiable set of the permissions granted by the user's roles.
   */
  private Set constructPermissionSet(Key userID) {
    UserBase user = (UserBase) _entitySource.loadBean(userID);
    UserRole[] roles = user.getRoles();

    // Privileges repeated across roles collapse in the set. The result is unmodifiable because the
    // same instance is cached and shared.
    HashSet permissionSet = new HashSet();
    for (int i = 0; i < roles.length; i++) {
      Role role = roles[i].getRole();
      RolePrivilege[] rolePrivileges = role.getPrivileges();
      for (int j = 0; j < rolePrivileges.length; j++) {
        RolePrivilege rolePrivilege = rolePrivileges[j];
        permissionSet.add(rolePrivilege.getPermission());
      }
    }

    return Collections.unmodifiableSet(permissionSet);
  }

  /**
   * Gets the user's groups, and any on their downline.
   * @param userID the current user
   * @return the <code>userID</code>'s groups, plus supervised or managed groups if downline permissions are enabled.
   */
  private Set constructGroupSet(Key userID) {
    HashSet groupSet = new HashSet();
    groupSet.addAll(_userGroupFinder.getGroupsForUser(userID));
    if (PLDependencies.getGWSecurityManager().downlinePermissionsEnabled()) {
      groupSet.addAll(_userGroupFinder.getAllSupervisedOrManagedGroups(userID));
    }
    return groupSet;
  }

  /**
   * If downline permissions are enabled, returns the set of the users's supervised users and the users directly managed under him.
   * Otherwise, supervisees will just be one user: the current user (i.e. "<code>userID</code>").
   *
   * @param userID the current user
   * @return the set of users directly managed (and supervised) under userID
   */
  private Set constructSupervisedUserSet(Key userID) {
    HashSet userSet = new HashSet();
    // The user is always in their own set. With downline permissions off, the result is just
    // {userID}.
    userSet.add(userID);

    if (PLDependencies.getGWSecurityManager().downlinePermissionsEnabled()) {
      List groups = _userGroupFinder.getAllSupervisedOrManagedGroups(userID);

      for (int i = 0; i < groups.size(); i++) {
        userSet.addAll(_userGroupFinder.getUsersForGroup((Key) groups.get(i)));
      }
    }
    return userSet;
  }

  /**
   * Returns a set of security zones for direct membership, and membership through managers.
   *
   * @param userID the current user
   * @return the set of security zones applicable
   */
  private Set constructSecurityZoneIDSet(Key userID) {
    // Goes through getGroupIDSet, so a cached group set may be reused. Groups that share a zone
    // collapse: three groups in two zones give two entries.
    Set groupSet = getGroupIDSet(userID);

    HashSet securityZoneSet = new HashSet();
    Iterator it = groupSet.iterator();

    while (it.hasNext()) {
      securityZoneSet.add(_userGroupFinder.getSecurityZoneForGroup((Key) it.next()));
    }

    return securityZoneSet;
  }
}
