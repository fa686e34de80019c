/*
 * Caches per-user role key sets, the combined system permissions of each distinct role set, and
 * per-user group, supervised-user and security-zone key sets. It also caches case-insensitive
 * permission-key lookups per entity type. While enabled, hasPermission goes from user to interned
 * role set to permission set, and each level is filled on a miss under its own ReentrantLock.
 * While disabled, the user, role and group queries load entities directly and bypass the maps.
 * start enables the cache and registers it as a global cache listener; stop unregisters, disables
 * and flushes, and cacheChanged drops the entries a change batch touches.
 */
package com.elnovio.pl.system.security;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.elnovio._generated.security.PermKeyAccess;
import com.elnovio.pl.system.bundle.EntitySourceWrapper;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.EntitySource;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.Group;
import entity.Role;
import entity.RolePrivilege;
import entity.User;
import entity.UserRole;

import gw.api.system.PLConfigParameters;
import gw.entity.IEntityType;
import gw.lang.reflect.TypeSystem;
import gw.pl.persistence.core.Key;
import gw.util.concurrent.LocklessLazyVar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import typekey.SystemPermissionType;

public class PermissionCacheImpl implements PermissionCache, GlobalCacheListener, ImInUrData {

    private final EntitySource _entitySource;
    private final UserGroupFinder _userGroupFinder;

    // update access to the role permission maps (_permissionsByRole*) must be guarded by this lock
    private final ReentrantLock _permissionMapsUpdateLock = new ReentrantLock();
    /**
     * Keyed by a user's whole role set, so users whose role sets are equal share one computed
     * permission set.
     */
    private final Map<Set<Key>, Set<SystemPermissionType>> _permissionsByRoleSet =
            new ConcurrentHashMap<>();
    /**
     * Per-role permissions, written only inside getPermissionsForRole while holding
     * _permissionMapsUpdateLock, and reused by every role set that contains the role.
     */
    private final Map<Key, Set<SystemPermissionType>> _permissionsByRole =
            new ConcurrentHashMap<>();

    // update access to the user role maps (_roleSetsByUser and _internedUserRoleSets) must be guarded by this lock
    private final ReentrantLock _userMapsUpdateLock = new ReentrantLock();
    /**
     * User key to that user's role key set; values come from internRoleIds, so equal sets are one
     * shared instance.
     */
    private final Map<Key, Set<Key>> _roleSetsByUser =
            new ConcurrentHashMap<>();

    /**
     * Intern pool that maps each distinct role set to itself, so equal sets built for different
     * users resolve to the first instance stored.
     */
    private final ConcurrentHashMap<Set<Key>, Set<Key>> _internedUserRoleSets =
            new ConcurrentHashMap<>();

    /**
     * These three per-user maps are read without locking and written while synchronized on the map
     * itself.
     */
    private final Map<Key, Set<Key>> _userGroupMap = new ConcurrentHashMap<>();
    private final Map<Key, Set<Key>> _supervisedUserMap = new ConcurrentHashMap<>();
    private final Map<Key, Set<Key>> _securityZoneMap = new ConcurrentHashMap<>();

    /**
     * Volatile so a setEnabled call on one thread is seen by readers on others; false until start
     * runs.
     */
    private volatile boolean _enabled = false;

    /**
     * Registers a new instance with PLDependencies but leaves it disabled until start is called.
     */
    public static void init() {
    	PermissionCacheImpl instance = new PermissionCacheImpl();
    	PLDependencies.setPermissionCache( instance );
    }

    public PermissionCacheImpl() {
        this(new EntitySourceWrapper(), new UserGroupFinderStandardImpl());
    }

    /**
     * Package-private so the entity source and group finder can be supplied directly instead of
     * the standard implementations.
     */
    PermissionCacheImpl(EntitySource entitySource,
                        UserGroupFinder userGroupFinder) {
        _entitySource = entitySource;
        _userGroupFinder = userGroupFinder;
    }

    public void flushCaches() {
        flushAllCaches();
    }

    /**
     * Nothing to reset; no statistics are kept.
     */
    public void resetStatistics() {
    }

    public void start() {
        setEnabled( true );
        PLDependencies.getGlobalCache().addListener( this );
    }

    public void stop() {
        try {
            // An IllegalArgumentException from removeListener is swallowed so stop still disables
            // and flushes.
            PLDependencies.getGlobalCache().removeListener( this );
        }
        catch( IllegalArgumentException ignore ) {
        }
        setEnabled( false );
        // Flushing after disabling leaves no entries behind for the next start.
        this.flushAllCaches();
    }

    public boolean hasPermission( Key userID, SystemPermissionType permissionType ) {
        // Disabled path walks the user's roles and privileges on every call.
        if( !_enabled ) {
            return findPermission(userID, permissionType);
        }

        return getPermissionsForRoleSet(getRolesForUser(userID)).contains(permissionType);
    }

    public Set<Key> getGroupIDSet( Key userID ) {
        if( !_enabled ) {
            return constructGroupSet( userID );
        }

        // A thread that misses always rebuilds inside the lock, even if another thread filled the
        // entry meanwhile; the later put replaces it with an equal set.
        Set<Key> groupSet = _userGroupMap.get( userID );

        if( groupSet == null ) {
            synchronized( _userGroupMap ) {
                groupSet = constructGroupSet( userID );
                _userGroupMap.put( userID, groupSet );
            }
        }

        return groupSet;
    }

    public Set<Key> getSupervisedUserIDSet( Key userID ) {
        if( !_enabled ) {
            return constructSupervisedUserSet( userID );
        }

        Set<Key> supervisedUserSet = _supervisedUserMap.get( userID );

        if( supervisedUserSet == null ) {
            synchronized( _supervisedUserMap ) {
                supervisedUserSet = constructSupervisedUserSet( userID );
                _supervisedUserMap.put( userID, supervisedUserSet );
            }
        }

        return supervisedUserSet;
    }

    public Set<Key> getSecurityZoneIDSet( final Key userID ) {
        if( !_enabled ) {
            return constructSecurityZoneIDSet( userID );
        }

        Set<Key> securityZoneSet = _securityZoneMap.get( userID );

        if( securityZoneSet == null ) {
            synchronized( _securityZoneMap ) {
                securityZoneSet = constructSecurityZoneIDSet( userID );
                _securityZoneMap.put( userID, securityZoneSet );
            }
        }

        return securityZoneSet;
    }

    /**
     * Loads every declared permission key, grouped by declaring entity type, on first get;
     * flushAllCaches clears it so the next get reloads.
     */
    private final LocklessLazyVar<Map<IEntityType, List<PermissionKey>>>
            _declaredPermissionKeysCache = new LocklessLazyVar<Map<IEntityType, List<PermissionKey>>>() {
                @Override
                protected Map<IEntityType, List<PermissionKey>> init() {
                    return PermKeyAccess.getAllPermissionKeys();
                }
            };

    /**
     * Per entity type, a lowercase-key map of its own permission keys merged with those of all its
     * entity supertypes.
     */
    private final LoadingCache<IEntityType, ImmutableMap<String, PermissionKey>>
            _completePermissionKeysCache = CacheBuilder.newBuilder().build( new CacheLoader<IEntityType, ImmutableMap<String, PermissionKey>>() {
        @Override
        public ImmutableMap<String, PermissionKey> load( final IEntityType cacheKey ) {
            final Map<String, PermissionKey> result = new HashMap<>();
            final Map<IEntityType,List<PermissionKey>> declaredPermissionKeys =
                    _declaredPermissionKeysCache.get();

            IEntityType entityType = cacheKey;
            // Walks from the requested type up the entity supertype chain until it ends at null.
            while( entityType != null ) {
                if( declaredPermissionKeys.containsKey( entityType ) ) {
                    for( PermissionKey entry : declaredPermissionKeys.get( entityType ) ) {
                        final String key = entry.getKey().toLowerCase();
                        // Put only if absent, and subtypes are visited first, so a subtype's key
                        // wins: if type T and its supertype S both declare "Edit", T's key is
                        // kept.
                        if( !result.containsKey( key ) ) {
                            result.put( key, entry );
                        }
                    }
                }
                entityType = getEntitySupertype(entityType);
            }

            // Stored immutable so the cached map cannot be altered through a returned reference.
            return ImmutableMap.copyOf( result );
        }

        private IEntityType getEntitySupertype(final IEntityType entityType) {
            return entityType.getSupertype_Entity();
        }
    });

    /**
     * Lookup is case-insensitive because both the cached keys and the requested key are
     * lowercased; key must be non-null.
     */
    public PermissionKey getPermissionKey( final IEntityType entityType, final String key ) {
        if( entityType == null ) return null;

        return _completePermissionKeysCache
                .getUnchecked( entityType )
                .get( key.toLowerCase() );
    }

    public PermissionKey getPermissionKey( final String entityName, final String key ) {
        // If the name does not resolve to a type, the null type makes the other overload return
        // null.
        final IEntityType entityType = (IEntityType) TypeSystem.getByFullNameIfValid( "entity." + entityName );
        return this.getPermissionKey( entityType, key );
    }

    public void setEnabled( boolean enabled ) {
        _enabled = enabled;
    }

    /**
     * Drops only the role set; the interned set stays in the pool and the group-related maps are
     * untouched.
     */
    public void flushCacheForUser(Key userID) {
    	_userMapsUpdateLock.lock();
        try {
            _roleSetsByUser.remove( userID );
        } finally {
        	_userMapsUpdateLock.unlock();
        }
    }

    public void flushAllCaches() {
        clearUserMaps();

        clearRoleMaps();

        clearGroupRelatedMaps();

        _declaredPermissionKeysCache.clear();
        _completePermissionKeysCache.invalidateAll();
    }

    /**
     * User updates and removals flush just those users' role sets, RolePrivilege changes clear all
     * permission maps, and Group changes clear the group, zone and supervised-user maps. The
     * permission-key caches are left alone.
     */
    public void cacheChanged(CacheChangeBatch batch) {
        // Updated or removed users lose their cached role sets
        if (batch.containsChangesFor(User.TYPE.get())) {
            CacheChange[] updates = batch.getUpdatedOfBeanClass(User.TYPE.get());
            for (CacheChange update : updates) {
                // The version key's id is the user key the role-set map is indexed by.
                flushCacheForUser(update.getVersionKey().getId());
            }

        	CacheChange[] removals = batch.getRemovedOfBeanClass(User.TYPE.get());
            for (CacheChange removal : removals) {
                flushCacheForUser(removal.getVersionKey().getId());
            }
        }

        if ( batch.containsChangesFor( RolePrivilege.TYPE.get() ) ) {
            clearRoleMaps();
        }

        if ( batch.containsChangesFor( Group.TYPE.get() ) ) {
            clearGroupRelatedMaps();
        }
    }

    /**
     * Clears both maps under one lock so no role set is computed against a half-cleared pool.
     */
    private void clearUserMaps() {
        _userMapsUpdateLock.lock();
        try {
            _roleSetsByUser.clear();
            _internedUserRoleSets.clear();
        }
        finally {
            _userMapsUpdateLock.unlock();
        }
    }

    private void clearRoleMaps() {
        _permissionMapsUpdateLock.lock();
        try {
            _permissionsByRole.clear();
            _permissionsByRoleSet.clear();
        }
        finally {
            _permissionMapsUpdateLock.unlock();
        }
    }

    private void clearGroupRelatedMaps() {
        // Each map is cleared under its own monitor, the same one its writers synchronize on.
        synchronized( _userGroupMap ) {
            _userGroupMap.clear();
        }
        synchronized( _securityZoneMap ) {
            _securityZoneMap.clear();
        }
        synchronized( _supervisedUserMap ) {
            _supervisedUserMap.clear();
        }
    }

    private boolean findPermission( Key userID, SystemPermissionType permission ) {
        final User user = (User) _entitySource.loadBean( userID );
        // Returns on the first privilege whose permission matches; otherwise checks every role's
        // privileges.
        for( UserRole userRole : user.getRoles() ) {
            for( RolePrivilege rolePrivilege : userRole.getRole().getPrivileges() ) {
                if( rolePrivilege.getPermission().equals( permission ) ) {
                    return true;
                }
            }
        }
        return false;
    }

    private Set<Key> getRolesForUser( final Key userID ) {
        // First, the common case read-only
        Set<Key> roleIds = _roleSetsByUser.get( userID );

        // A miss rebuilds under the lock without rechecking, so two threads may both load the
        // user; the second put stores an equal interned set.
        if( roleIds == null ) {
            // we'll need the update lock to compute the result
            _userMapsUpdateLock.lock();
            try {
                // build the list
                final ImmutableSet.Builder<Key> setBuilder = ImmutableSet.builder();
                final User user = (User) _entitySource.loadBean( userID );
                for( UserRole role : user.getRoles() ) {
                    // Role keys come from the internal user-role view, so no Role beans are loaded
                    // here.
                    setBuilder.add( InternalMethods.asUserRoleInternal( role ).getRoleID() );
                }

                // if that list is equal to an existing one, use that instead, so we don't have too many duplicates
                roleIds = internRoleIds(setBuilder.build());

                // done
                _roleSetsByUser.put( userID, roleIds );
            } finally {
                _userMapsUpdateLock.unlock();
            }
        }

        return roleIds;
    }

    // assumes we are holding _userMapsUpdateLock
    private Set<Key> internRoleIds( final Set<Key> roleIds ) {
        assert _userMapsUpdateLock.isHeldByCurrentThread(); // and, in fact, held by this thread(!)
        // putIfAbsent returns the set already stored, if any: after user A stores {r1, r2}, user
        // B's freshly built {r2, r1} is equal and B receives A's instance.
        final Set<Key> existingRoleIds = _internedUserRoleSets.putIfAbsent( roleIds, roleIds );
        return existingRoleIds != null ? existingRoleIds : roleIds;
    }

    // Get all of the permissions that any of the given roles grant, aggregated.
    private Set<SystemPermissionType> getPermissionsForRoleSet(Set<Key> roleIds) {
        Set<SystemPermissionType> permissionTypes = _permissionsByRoleSet.get(roleIds);

        if( permissionTypes == null ) {
            // we'll need the update lock to compute the result
            _permissionMapsUpdateLock.lock();
            try {
                final ImmutableSet.Builder<SystemPermissionType> setBuilder = ImmutableSet.builder();

                for( Key roleId : roleIds) {
                    // getPermissionsForRole runs while this thread holds the lock, as its
                    // assertion requires.
                    setBuilder.addAll( getPermissionsForRole( roleId )  );
                }

                // The immutable set collapses permissions granted by more than one role into one
                // entry; an empty role set yields an empty permission set.
                permissionTypes = setBuilder.build();

                _permissionsByRoleSet.put( roleIds, permissionTypes );
            } finally {
                _permissionMapsUpdateLock.unlock();
            }
        }

        return permissionTypes;
    }

    // assumes we are holding _permissionMapsUpdateLock
    private Set<SystemPermissionType> getPermissionsForRole(final Key roleId) {
        assert _permissionMapsUpdateLock.isHeldByCurrentThread(); // and, in fact, held by this thread(!)

        Set<SystemPermissionType> permissionTypes = _permissionsByRole.get( roleId );

        if( permissionTypes == null ) {

            final Role role = (Role) _entitySource.loadBean( roleId );

            // Copied into an immutable set, so later changes to the role's permission collection
            // do not reach the cache.
            permissionTypes = ImmutableSet.copyOf( InternalMethods.asRoleInternal( role ).getAllPermissions() );

            _permissionsByRole.put( roleId, permissionTypes );
        }

        return permissionTypes;
    }

    private Set<Key> constructGroupSet( Key userID ) {
        final ImmutableSet.Builder<Key> groupSetBuilder = ImmutableSet.builder();
        groupSetBuilder.addAll( _userGroupFinder.getGroupsForUser( userID ) );
        // With downline permissions enabled, groups the user supervises or manages are added to
        // the user's own groups.
        if( PLConfigParameters.EnableDownlinePermissions.getValue() ) {
            groupSetBuilder.addAll( _userGroupFinder.getAllSupervisedOrManagedGroups( userID ) );
        }

        return groupSetBuilder.build();
    }

    private Set<Key> constructSupervisedUserSet( Key userID ) {

        final ImmutableSet.Builder<Key> userSetBuilder = ImmutableSet.builder();
        // The user is always included, so with downline permissions off the result is just
        // {userID}.
        userSetBuilder.add( userID );
        if( PLConfigParameters.EnableDownlinePermissions.getValue() ) {
            for( Key group : _userGroupFinder.getAllSupervisedOrManagedGroups( userID ) ) {
                userSetBuilder.addAll( _userGroupFinder.getUsersForGroup( group ) );
            }
        }

        return userSetBuilder.build();
    }

    private Set<Key> constructSecurityZoneIDSet( final Key userID ) {

        final ImmutableSet.Builder<Key> zoneSetBuilder = ImmutableSet.builder();
        // Goes through getGroupIDSet, so when enabled this also fills _userGroupMap; groups
        // sharing a zone contribute it once.
        for( Key groupId : getGroupIDSet( userID ) ) {
            zoneSetBuilder.add( _userGroupFinder.getSecurityZoneForGroup( groupId ) );
        }

        return zoneSetBuilder.build();
    }
}
