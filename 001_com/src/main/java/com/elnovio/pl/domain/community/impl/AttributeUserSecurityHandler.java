/*
 * Declares the permission rules for the links between attributes and users, all under the
 * user-edit-attributes system permission. Edit and delete also run the organization check below
 * against the acting user.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.domain.community.AttributeUserPermissionKeys;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.ObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class AttributeUserSecurityHandler extends AbstractSecurityHandler {
	protected void addHandlersToMap(Map handlerMap) {
		addPermissionToMap(handlerMap, AttributeUserPermissionKeys.EDIT, new ObjectPermissionHandler<AttributeUser>(
				SystemPermissionType.TC_USEREDITATTRS.get()) {
			protected boolean canAccess(UserBase user, AttributeUser attrUser) {
				return AttributeUserSecurityHandler.DecentralizedAdminSecurityCheck(user, attrUser);
			}
		});
		addPermissionToMap(handlerMap, AttributeUserPermissionKeys.DELETE,
				new ObjectPermissionHandler<AttributeUser>(SystemPermissionType.TC_USEREDITATTRS.get()) {
					protected boolean canAccess(UserBase user, AttributeUser attrUser) {
						return AttributeUserSecurityHandler.DecentralizedAdminSecurityCheck(user, attrUser);
					}
				});
		// Create uses a static handler, so only the system permission decides it, without the
		// organization check.
		addPermissionToMap(handlerMap, AttributeUserPermissionKeys.CREATE, new StaticPermissionHandler(
				SystemPermissionType.TC_USEREDITATTRS.get(), "Permission to create a new attribute-user relationship"));
	}

	protected String getEntityName() {
		return "AttributeUser";
	}

	@Override
	protected IType getBeanClass() {
		return AttributeUser.TYPE.get();
	}

	/**
	 * Applies the same rule as the attribute handler's check: a null user gets false, a user with
	 * no organization gets true, and otherwise the organization's master-admin flag decides.
	 */
	protected static boolean DecentralizedAdminSecurityCheck(UserBase obj, AttributeUser attr) {
		if (obj == null) {
			return false;
		}

		OrganizationBase userOrg = obj.getOrganization();
		return (userOrg == null) || (userOrg.isMasterAdmin());
	}
}
