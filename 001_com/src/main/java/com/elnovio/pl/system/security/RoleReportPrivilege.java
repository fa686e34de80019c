/*
 * Publishes an otherwise empty interface to Gosu that only extends its generated stub interface.
 */
package com.elnovio.pl.system.security;

import com.elnovio.pl.system.security.gen.RoleReportPrivilegeStubI;

import gw.lang.PublishInGosu;

@PublishInGosu
public interface RoleReportPrivilege extends RoleReportPrivilegeStubI{
}
