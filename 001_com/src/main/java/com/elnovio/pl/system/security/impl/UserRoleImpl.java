/*
 * Ties the generated UserRole stub to the UserRole interface, adding no behaviour.
 */
package com.elnovio.pl.system.security.impl;

import com.elnovio.pl.system.security.UserRole;
import com.elnovio.pl.system.security.gen.UserRoleStub;

@SuppressWarnings("serial")
public class UserRoleImpl extends UserRoleStub implements UserRole {

}
