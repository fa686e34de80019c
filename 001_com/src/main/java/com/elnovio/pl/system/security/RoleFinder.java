package com.elnovio.pl.system.security;

import com.elnovio.commons.entity.Key;
import com.elnovio.pl.system.security.tl.RoleType;

import gw.api.database.IQueryBeanResult;

/**
 * Finder that implements the list of functions or queries that different role finder types should implement
 *
 */
public interface RoleFinder {
	/**
	 * Gets all roles sorted by name.
	 */
	IQueryBeanResult getAllRolesSortedByName();

	/**
	 * Returns all matching roles by name and role type
	 */
	IQueryBeanResult getAllRolesSortedByNameForRoleTypes(RoleType[] roleTypes);

	/**
	 * Returns all users with the given role
	 */
	IQueryBeanResult findAllUsersByRole(Key roleId);

	/**
	 * Returns all roles with given name
	 */
	IQueryBeanResult findByName(String name);

	/**
	 * The only input is the userAdminOnly flag; how it narrows the result is left to each
	 * implementation.
	 */
	IQueryBeanResult findRoles(boolean userAdminOnly);
}
