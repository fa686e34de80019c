/*
 * Holds the attribute entity's behaviour: listing the users that hold the attribute, refusing
 * removal while any user still holds it, and a delete path that first strips the attribute from
 * every holder. Both lookups go through finders taken from PLDependencies, and edits are made on
 * beans added to this attribute's own bundle.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.commons.entity.EntityBundle;
import com.elnovio.commons.util.CollectionUtil;
import com.elnovio.pl.domain.community.Attribute;
import com.elnovio.pl.domain.community.AttributeUser;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.domain.community.gen.AttributeStub;
import com.elnovio.pl.system.bundle.RemoveCallback;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.entity.KeyList;
import com.elnovio.pl.system.exception.AttributeInUseException;

import gw.api.database.IQueryBeanResult;

import java.util.Iterator;

public class AttributeImpl extends AttributeStub implements Attribute, RemoveCallback {

	public KeyList getUsersWithAttribute() {
		IQueryBeanResult byAttributeId = PLDependencies.getUserFinder().findByAttributeId(getId());

		KeyList userIds =  new KeyList( UserBase.TYPE.get());
		CollectionUtil.addAllFromIterator(userIds, byAttributeId.keyIterator());
		
		return userIds;
	}

	/**
	 * Runs as the remove callback: a non-empty list of holders aborts the removal by throwing
	 * AttributeInUseException.
	 */
	public void beforeRemove() {
		KeyList usersWithAttribute = getUsersWithAttribute();
		if (usersWithAttribute != null && usersWithAttribute.size() > 0) {
			throw new AttributeInUseException(this);
		}
	}

	public void safeDelete() {
		cleanupReferencesToAttributes();
		getBundle().remove(this);
	}

	private void cleanupReferencesToAttributes() {
		IQueryBeanResult usersByAttribute = PLDependencies.getAttributeFinder().findAllUsersByAttribute(getId());
		EntityBundle bundle = getBundle();
		Iterator iterator = usersByAttribute.iterator();
		while (iterator.hasNext()) {
			AttributeUser userAtt = (AttributeUser) iterator.next();
			// The user is added to this attribute's bundle, and the bean that call returns is the
			// one edited, so the change sits in the same bundle that then removes the attribute.
			UserBase user = (UserBase) bundle.add(userAtt.getUser());
			user.removeAttribute(userAtt.getAttribute());
		}
	}
}
