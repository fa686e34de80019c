/*
 * Declares the Gosu-published RolePrivilege entity type, adding no members beyond
 * RolePrivilegeStubI.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.security.gen.RolePrivilegeStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface RolePrivilege extends RolePrivilegeStubI {
}
