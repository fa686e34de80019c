package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

/**
 * Checks a user's custom permissions against an entity.
 */
public interface CustomPermissionChecker {

	/**
	 * Does the given user have the given custom permission on the given object?
	 *
	 * @param obj the entity to test for permission on.
	 * @param permission what permission are we testing?
	 * @param user user to check permissions for
	 * @return true if the given user has the permission on the entity.
	 */
	public boolean hasPermission(Object obj, SystemPermissionType permission, UserBase user);

	/**
	 * Assert that the given user has the given custom permission on the given object.
	 *
	 * @param obj the entity to test for permission on.
	 * @param permission what permission are we seeing if we have?
	 * @param user user to check permissions for
	 */
	public void assertPermission(Object obj, SystemPermissionType permission, UserBase user);


	/**
	 * True if the permission is handled per object rather than statically; the default
	 * implementation always returns false.
	 */
	public boolean isObjectPermission(SystemPermissionType permission);
}
