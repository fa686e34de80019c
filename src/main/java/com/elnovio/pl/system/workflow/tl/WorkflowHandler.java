/*
 * Typed key for the WorkflowHandler list, which names two codes, internal and test, through TC_
 * constants bound to the shared TYPE cache. Lookup by code, the full listing and readResolve all
 * resolve through TYPE.get().
 */
package com.elnovio.pl.system.workflow.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.WorkflowHandler")
public final class WorkflowHandler extends TypeKeyImpl {
	public static class WorkflowHandlerCache extends TypeKeyCache {
		public WorkflowHandlerCache(final TypeListIntrinsicTypeCache typeListCache, final String typecode) {
			super(typeListCache, typecode);
		}

		/**
		 * The cast throws ClassCastException when the key behind this code is not a
		 * WorkflowHandler.
		 */
		public WorkflowHandler get() {
			return (WorkflowHandler) super.getKey();
		}
	}

	/**
	 * This must precede TC_INTERNAL and TC_TEST, because static fields are set in source order and
	 * both pass it to their constructor.
	 */
	public static final TypeListIntrinsicTypeCache<WorkflowHandler> TYPE = new TypeListIntrinsicTypeCache<WorkflowHandler>(
			"WorkflowHandler");
	public static final WorkflowHandlerCache TC_INTERNAL = new WorkflowHandlerCache(WorkflowHandler.TYPE, "internal");
	public static final WorkflowHandlerCache TC_TEST = new WorkflowHandlerCache(WorkflowHandler.TYPE, "test");

	public WorkflowHandler(final ITypeList type, final String code) {
		super(type, code);
	}

	public static WorkflowHandler getTypeKey(final String code) {
		return TYPE.get().getTypeKey(code);
	}

	public static List<WorkflowHandler> getAllTypeKeys() {
		return TYPE.get().getTypeKeys(true);
	}

	@Override
	public Object readResolve() {
		return getTypeKey(getCode());
	}
}
