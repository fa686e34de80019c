package com.elnovio.pl.system.security;

import gw.lang.reflect.IType;

/**
 * The "perm" type of the system permissions: a static property or method for each of them.
 */
public interface ISystemPermissionsType extends IType {
}
