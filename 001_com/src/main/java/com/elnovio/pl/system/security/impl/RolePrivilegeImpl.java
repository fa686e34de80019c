/*
 * Ties the generated RolePrivilege stub to the RolePrivilege interface and adds no behaviour.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.RolePrivilege;
import com.elnovio.pl.system.security.gen.RolePrivilegeStub;

@SuppressWarnings("serial")
public class RolePrivilegeImpl extends RolePrivilegeStub implements RolePrivilege {

}
