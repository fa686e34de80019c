/*
 * Maps credential create, edit and delete to the user-create, user-edit and user-delete system
 * permissions with static handlers, so none of them looks at the credential itself. The entity
 * name and bean type tie these rules to the Credential entity.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.Credential;
import com.elnovio.pl.domain.community.CredentialPermissionKeys;
import com.elnovio.pl.system.security.impl.AbstractSecurityHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import gw.lang.reflect.IType;

import java.util.Map;

public class CredentialSecurityHandler extends AbstractSecurityHandler {
	protected void addHandlersToMap(Map handlerMap) {
		addPermissionToMap(handlerMap, CredentialPermissionKeys.CREATE,
				new StaticPermissionHandler(SystemPermissionType.TC_USERCREATE.get(),
				"Permission to create a new credential"));
		// Edit is granted by the user-edit permission alone; when a user changes their own
		// password, CredentialImpl.setPassword wraps the change in PermCheck.
		addPermissionToMap(handlerMap, CredentialPermissionKeys.EDIT,
				new StaticPermissionHandler(SystemPermissionType.TC_USEREDIT.get(),
				"Permission to edit an existing credential.  Note that a user can always edit their own password"));
		addPermissionToMap(handlerMap, CredentialPermissionKeys.DELETE,
				new StaticPermissionHandler(SystemPermissionType.TC_USERDELETE.get(),
				"Permission to delete a credential"));
	}

	protected String getEntityName() {
		return "Credential";
	}
	
	@Override
	protected IType getBeanClass() {
		return Credential.TYPE.get();
	}

}
