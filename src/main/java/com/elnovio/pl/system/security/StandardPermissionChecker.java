/*
 * Answers permission checks for the user PLDependencies reports as current by delegating to that
 * user's internal view. The static form passes only the key; the bean form passes the bean and the
 * key.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.User;

import gw.pl.persistence.core.Bean;

public class StandardPermissionChecker implements PermissionChecker {
	/**
	 * One shared instance; the class holds no state.
	 */
	public static final PermissionChecker INSTANCE = new StandardPermissionChecker();

	@Override
	public boolean checkPermission( StaticPermissionKey key ) {
		final User user = getUser();
		return InternalMethods.asUserInternal( user ).hasPermission( key );
	}

	@Override
	public boolean checkPermission( PermissionKey key, Bean object ) {
		final User user = getUser();
		return InternalMethods.asUserInternal( user ).hasPermission( object, key );
	}

	private User getUser() {
		return PLDependencies.getCommonDependencies().getCurrentUser();
	}
}
