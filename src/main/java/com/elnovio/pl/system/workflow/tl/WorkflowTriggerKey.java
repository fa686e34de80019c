/*
 * Typed key for the WorkflowTriggerKey list. Unlike its sibling lists it declares no TC_
 * constants, so this class offers its keys only by code through getTypeKey, or all together
 * through getAllTypeKeys, both via the shared TYPE cache.
 */
package com.elnovio.pl.system.workflow.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.WorkflowTriggerKey")
public final class WorkflowTriggerKey extends TypeKeyImpl {
	/**
	 * Lets a code be bound to TYPE and resolved later by get. get casts to this class and throws
	 * ClassCastException for a key of any other class.
	 */
	public static class WorkflowTriggerKeyCache extends TypeKeyCache {
		public WorkflowTriggerKeyCache(final TypeListIntrinsicTypeCache typeListCache,
				final String typecode) {
			super(typeListCache, typecode);
		}

		public WorkflowTriggerKey get() {
			return (WorkflowTriggerKey) super.getKey();
		}
	}

	public static final TypeListIntrinsicTypeCache<WorkflowTriggerKey> TYPE = new TypeListIntrinsicTypeCache<WorkflowTriggerKey>(
			"WorkflowTriggerKey");

	public WorkflowTriggerKey(final ITypeList type, final String code) {
		super(type, code);
	}

	public static WorkflowTriggerKey getTypeKey(final String code) {
		return TYPE.get().getTypeKey(code);
	}

	public static List<WorkflowTriggerKey> getAllTypeKeys() {
		return TYPE.get().getTypeKeys(true);
	}

	@Override
	public Object readResolve() {
		return getTypeKey(getCode());
	}
}
