package com.elnovio.pl.system.security;

import gw.lang.reflect.IType;

/**
 * The "perm" type of one entity type: a static property or method for each of its permission keys.
 */
public interface IDomainPermissionsType extends IType {
}
