/*
 * Answers custom permission checks by passing each SystemPermissionType to a static permission
 * handler built for it. The handler map covers every type key, is created on the first check and
 * is then reused. init installs one instance in PLDependencies, and the protected constructor
 * leaves room for subclasses that change how handlers are made.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.security.PermissionHandler;
import com.elnovio.pl.system.security.impl.StaticPermissionHandler;
import com.elnovio.pl.system.security.tl.SystemPermissionType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomPermissionCheckerImpl implements CustomPermissionChecker {
	public static void init() {
		PLDependencies.setCustomPermissionChecker(new CustomPermissionCheckerImpl());
	}

	protected CustomPermissionCheckerImpl() {}

	private Map _handlerMap;

	// Tests an object for the given custom permission.
	public boolean hasPermission(Object obj, SystemPermissionType permission, UserBase user) {
		PermissionHandler handler = getHandler(permission);
		return handler.hasPermission(user, obj);
	}

	public void assertPermission(Object obj, SystemPermissionType permission, UserBase user) {
		PermissionHandler handler = getHandler(permission);
		handler.assertPermission(user, obj);
	}

	public boolean isObjectPermission(SystemPermissionType permission) {
		return false; // Custom permissions use static permission handlers by default
	}

	private PermissionHandler getHandler(SystemPermissionType permission) {
		// Builds the handler map lazily on first use.
		if (_handlerMap == null) {
			synchronized (this) {
				// The second test under the lock stops two threads that both saw null from
				// building the map twice.
				if (_handlerMap == null) {
					_handlerMap = createHandlerMap();
				}
			}
		}

		return (PermissionHandler) _handlerMap.get(permission);
	}

	private Map createHandlerMap() {
		Map handlerMap = new HashMap();
		List keys = SystemPermissionType.getAllTypeKeys();
		// Adds one entry per type key, each with its own handler from createHandler, so a subclass
		// override applies to every key.
		for(int i=0; i<keys.size(); i++) {
			SystemPermissionType key = (SystemPermissionType) keys.get(i);
			handlerMap.put(key, createHandler(key));
		}
		return handlerMap;
	}

	// Subclasses may override this to supply handlers other than the default static ones.
	protected PermissionHandler createHandler(SystemPermissionType key) {
		return new StaticPermissionHandler(key, "Custom Permission " + key.getUnlocalizedName());
	}
}
