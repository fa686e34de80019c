/*
 * Typed key for the WorkflowState list, naming the codes active, completed, error and suspended as
 * TC_ constants. Each constant keeps the shared TYPE cache and its code, and get returns the key
 * resolved through them. The static lookups and readResolve go through TYPE.get() as well.
 */
package com.elnovio.pl.system.workflow.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.WorkflowState")
public final class WorkflowState extends TypeKeyImpl {
	public static class WorkflowStateCache extends TypeKeyCache {
		public WorkflowStateCache(final TypeListIntrinsicTypeCache typeListCache, final String typecode) {
			super(typeListCache, typecode);
		}

		public WorkflowState get() {
			return (WorkflowState) super.getKey();
		}
	}

	/**
	 * Static fields run in source order, so this must come before the four constants that take it
	 * as their cache argument.
	 */
	public static final TypeListIntrinsicTypeCache<WorkflowState> TYPE = new TypeListIntrinsicTypeCache<WorkflowState>(
			"WorkflowState");
	public static final WorkflowStateCache TC_ACTIVE = new WorkflowStateCache(WorkflowState.TYPE, "active");
	public static final WorkflowStateCache TC_COMPLETED = new WorkflowStateCache(WorkflowState.TYPE, "completed");
	public static final WorkflowStateCache TC_ERROR = new WorkflowStateCache(WorkflowState.TYPE, "error");
	public static final WorkflowStateCache TC_SUSPENDED = new WorkflowStateCache(WorkflowState.TYPE, "suspended");

	public WorkflowState(final ITypeList type, final String code) {
		super(type, code);
	}

	/**
	 * Looks the code up in this list. Throws ClassCastException if the result is a
	 * different key class.
	 */
	public static WorkflowState getTypeKey(final String code) {
		return TYPE.get().getTypeKey(code);
	}

	public static List<WorkflowState> getAllTypeKeys() {
		return TYPE.get().getTypeKeys(true);
	}

	/**
	 * On deserialization, the key looked up by code is kept in place of the copy just read.
	 */
	@Override
	public Object readResolve() {
		return getTypeKey(getCode());
	}
}
