/*
 * Permission key that is never object based, built from either a config or an optional-object
 * handler.
 */
package com.elnovio.pl.system.security;

import entity.User;

public class StaticPermissionKey extends PermissionKey {
	public StaticPermissionKey(String key, String objectType, PermissionHandlerConfig config) {
		super(false, key, objectType, config);
	}

	public StaticPermissionKey(String key, String objectType, OptionalObjectPermissionHandler handler) {
		super(false, key, objectType, handler);
	}

	/**
	 * Checks the user with a null entity, since a static key needs no object.
	 */
	public boolean hasPermission(final User user) {
		return hasPermission(user, null);
	}
}
