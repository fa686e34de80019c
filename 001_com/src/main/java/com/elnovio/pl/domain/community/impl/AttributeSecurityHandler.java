/*
 * Declares the permission rules for attributes. Viewing needs only the attribute-view system
 * permission, while edit, delete and create each need the attribute-manage permission and also run
 * the organization check below. The handlers are keyed by the AttributePermissionKeys constants in
 * the map the base handler supplies, and the entity name and bean type tie the rules to the
 * Attribute entity.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.AttributePermissionKeys;
import com.elnovio.pl.domain.community.OrganizationBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.ObjectPermissionHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class AttributeSecurityHandler extends AbstractSecurityHandler {
	protected void addHandlersToMap(Map handlerMap) {
		addPermissionToMap(handlerMap, AttributePermissionKeys.VIEW,
			new StaticPermissionHandler(SystemPermissionType.TC_ATTRVIEW.get(),
			 "Permission to view a list of attributes or an attribute's details"));
		addPermissionToMap(handlerMap, AttributePermissionKeys.EDIT,
			new ObjectPermissionHandler<Attribute>(SystemPermissionType.TC_ATTRMANAGE.get()) {
			protected boolean canAccess(UserBase user, Attribute attr) {
							return AttributeSecurityHandler.DecentralizedAdminSecurityCheck(user, attr);
			}});
		addPermissionToMap(handlerMap, AttributePermissionKeys.DELETE,
			new ObjectPermissionHandler<Attribute>(SystemPermissionType.TC_ATTRMANAGE.get()) {
			protected boolean canAccess(UserBase user, Attribute attr) {
							return AttributeSecurityHandler.DecentralizedAdminSecurityCheck(user, attr);
			}});
		addPermissionToMap(handlerMap, AttributePermissionKeys.CREATE,
			new ObjectPermissionHandler<Attribute>(SystemPermissionType.TC_ATTRMANAGE.get()) {
			protected boolean canAccess(UserBase user, Attribute attr) {
							return AttributeSecurityHandler.DecentralizedAdminSecurityCheck(user, attr);
			}});

	}

	protected String getEntityName() {
		return "Attribute";
	}
	
	@Override
	protected IType getBeanClass() {
		return Attribute.TYPE.get();
	}

	/**
	 * A null user is refused and a user with no organization passes; otherwise the user passes
	 * only when their organization is a master admin. For example, a user whose organization
	 * returns false from isMasterAdmin gets false here.
	 */
	protected static boolean DecentralizedAdminSecurityCheck(UserBase obj, Attribute attr) {
		if(obj == null) {
					return false;
			}

		OrganizationBase userOrg = obj.getOrganization();
		return (userOrg == null) || (userOrg.isMasterAdmin());
	}

}
