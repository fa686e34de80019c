package com.elnovio.pl.system.security;

import com.google.common.base.Preconditions;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.impl.AbstractPermissionHandler;

import entity.User;

import gw.api.locale.DisplayKey;

import java.util.Collection;

import typekey.SystemPermissionType;

/*
 * Abstract permission key instance
 */
public abstract class PermissionKey extends AbstractPermissionHandler implements Comparable<PermissionKey> {

	// Whether this permission is associated with an entity
	protected final boolean _objectBased;
	protected final String _key;
	protected final String _objectType;
	/**
	 * Exactly one of _config and _handler is non-null. Each constructor sets one and nulls the
	 * other.
	 */
	protected final PermissionHandlerConfig _config;
	protected final PermissionHandler _handler;
	
	/**
	 * Constructs a permission key associated with the specified entity type and
	 * associates it with the passed system permissions.
	 * 
	 * @param objectBased
	 *            {@code true } if the permission is based on an entity instance
	 * @param key
	 *            The key of the permission
	 * @param owner
	 *            The name of the associated entity
	 * @param permissions
	 *            The list of SystemPermissionType persmissions to link
	 */
	protected PermissionKey( boolean objectBased, String key, String owner,
			SystemPermissionType... permissions ) {
		// Builds a config with no description and no display key.
		this( objectBased, key, owner,
				PermissionHandlerConfig.builder().withPermissions( permissions ).build() );
	}

	/**
	 * Constructs a permission key associated with the specified entity type and
	 * associates it with the passed permission configuration.
	 * 
	 * @param objectBased
	 *            {@code true } if the permission is based on an entity instance
	 * @param key
	 *            The key of the permission
	 * @param owner
	 *            The name of the associated entity
	 * @param config
	 *            The permission configuration
	 */
	protected PermissionKey(boolean objectBased, String key, String owner,
			PermissionHandlerConfig config) {
		_objectBased = objectBased;

		// Verify the key does in fact have an associated object
		this._key = Preconditions.checkNotNull( key, "key is null" );
		this._objectType = Preconditions.checkNotNull( owner,
				"owner is null" );
		this._config = Preconditions.checkNotNull( config, "config is null" );
		this._handler = null;
	}

	/**
	 * Constructs a permission key associated with the specified entity type and
	 * associates it with the passed permission handler.
	 * 
	 * @param objectBased
	 *            {@code true } if the permission is based on an entity instance
	 * @param key
	 *            The key of the permission
	 * @param owner
	 *            The name of the associated entity
	 * @param handler
	 *            The entity specific permission handler
	 */
	protected PermissionKey(boolean objectBased, String key, String owner,
			PermissionHandler handler) {
		_objectBased = objectBased;

		// Verify the key does in fact have an associated object
		this._key = Preconditions.checkNotNull( key, "key is null" );
		this._objectType = Preconditions.checkNotNull( owner,
				"owner is null" );
		this._config = null;
		this._handler = Preconditions.checkNotNull( handler, "handler is null" );
	}

	/** @return the string key of the permission */
	public String getKey() {
		return _key;
	}

	/** @return the full name of the entity this permission is associated with */
	public String getObjectType() {
		return _objectType;
	}
	

	/**
	 * Returns a unique name identifying this Permission:
	 * {ObjectName} {key}.
	 * 
	 * @return a unique string value for this permission
	 */
	@Override
	public String toString() {
		// Uses the simple name after the last dot. A name with no dot is used whole, because
		// lastIndexOf returns -1. Example: "entity.Claim" with key "view" gives "Claim view".
		return _objectType.substring( _objectType.lastIndexOf( '.' ) + 1 ) + ' ' + _key;
	}

	/**
	 * Compare two permission keys within the same class
	 * 
	 * @param otherKey
	 *            The key to check against.
	 * @return a comparative sort value indicating ascending alphabetical
	 *         ordering of the string values.
	 */
	public int compareTo( PermissionKey otherKey ) {
    // For the same object type, ordering is by key, case-sensitive. Otherwise ordering is by
    // simple type name alone, so types sharing a simple name compare as 0.
    if( otherKey.getObjectType().equals( getObjectType() ) ) {
      return _key.compareTo( otherKey._key );
    }

    final String className1 = _objectType.substring( _objectType.lastIndexOf( "." ) + 1 );
    final String className2 = otherKey._objectType.substring( otherKey._objectType.lastIndexOf( "." ) + 1 );

    return className1.compareTo( className2 );
	}

	/**
	 * Evaluates whether the passed user has permission to perform the passed
	 * action on the passed entity instance. This call forwards to the permission handler
	 * instance assigned to this permission key class.
	 * 
	 * @param user The user to be checked
	 * @param entity The entity instance the user is trying to affect
	 * @return {@code true } if the user has the permission in the context
	 */
	@Override
	public boolean hasPermission( final User user, final Object entity ) {
		// Handler-based keys delegate every query to the handler.
		if( _handler != null ) {
			return _handler.hasPermission( user, entity );
		}

		// Run through the list of permissions until one is found as valid.
		for( SystemPermissionType permission : _config.getPermissions() ) {
			// Any one listed permission grants access. An empty list denies.
			if( checkSystemPermission( user, permission ) ) {
				return true;
			}
		}
		
		return false;
	}

	/** @return whether this permission is associated with an entity */
	final public boolean isObjectBased() {
		return _objectBased;
	}

	/**
	 * @return a collection of {@link SystemPermissionType}s this Permission
	 *         is associated with. (Unassociated Permissions will include only a
	 *         single system permission).
	 */
  @Override
	public Collection<SystemPermissionType> getRelatedPermissions() {
		// Handler keys report the handler's permissions. Config keys return the config list, which
		// may be empty.
		if( _handler != null )
			return _handler.getRelatedPermissions();
		else
			return _config.getPermissions();
	}

	/**
	 * @return a description of this Permission
	 */
  @Override
	public String getDescription() {
		// Checks, in order: the handler, the config description, the first permission's
		// description, and finally null.
		if( _handler != null ) {
			return _handler.getDescription();
		}

		// A description in the configuration overrides everything else
		if (_config.getDescription() != null) {
			return _config.getDescription();
		}
		
		if (!_config.getPermissions().isEmpty()) {
			return _config.getPermissions().get( 0 ).getDescription();
		}

		//The Permission has no description defined
		return null;
	}

	/**
	 * @return the exception message for when this permission fails
	 */
	@Override
	public String getExceptionMessage() {
		// If there is a handler (dynamic permission) return it's exception
		if (_handler != null) {
			// Checks, in order: the handler's message, then the display key resolved through the
			// language properties, otherwise a generic message wrapping getDescription(), which
			// may be null.
			return _handler.getExceptionMessage();
		}
		else if (_config.getDisplayKey() != null) {
			return PLDependencies.getLanguages().getProperty( _config.getDisplayKey() );
		}
		//Else we have a custom config - but no exception message was defined
		else {
			//Wrap the description in a generic message
			return DisplayKey.get( "Java.Error.Permission.Generic", getDescription() ); 
		}
	}
}
