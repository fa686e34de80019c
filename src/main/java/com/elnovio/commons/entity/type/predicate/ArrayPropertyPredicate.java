/*
 * Passes entity property infos whose isArray is true; the argument must be an IEntityPropertyInfo.
 */
package com.elnovio.commons.entity.type.predicate;

import gw.entity.IEntityPropertyInfo;

import org.apache.commons.collections.Predicate;

public class ArrayPropertyPredicate implements Predicate {
	/**
	 * The only instance, because the constructor is private.
	 */
	public static ArrayPropertyPredicate ANY_ARRAY_INSTANCE = new ArrayPropertyPredicate();
	private ArrayPropertyPredicate() {		
	}
	
	
	public boolean evaluate(Object obj) {
		IEntityPropertyInfo prop = (IEntityPropertyInfo) obj;
		if (prop.isArray())
			return true;
		else
			return false;
	}
}
