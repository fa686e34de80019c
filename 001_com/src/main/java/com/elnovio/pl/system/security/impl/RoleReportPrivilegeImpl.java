/*
 * Ties the generated RoleReportPrivilege stub to its RoleReportPrivilege interface and adds no
 * behaviour of its own.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.RoleReportPrivilege;
import com.elnovio.pl.system.security.gen.RoleReportPrivilegeStub;

@SuppressWarnings("serial")
public class RoleReportPrivilegeImpl extends RoleReportPrivilegeStub implements RoleReportPrivilege {

}
