/*
 * Typed key for the WorkflowActiveState list, with four named codes: running, waitactivity,
 * waitmanual and waitmessage. Each TC_ constant pairs the shared TYPE cache with one code, and get
 * returns the key resolved through it. Static lookups by code or over the whole list also start
 * from TYPE.get().
 */
package com.elnovio.pl.system.workflow.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.WorkflowActiveState")
public final class WorkflowActiveState extends TypeKeyImpl {
	public static class WorkflowActiveStateCache extends TypeKeyCache {
		public WorkflowActiveStateCache(final TypeListIntrinsicTypeCache typeListCache, final String typecode) {
			super(typeListCache, typecode);
		}

		public WorkflowActiveState get() {
			return (WorkflowActiveState) super.getKey();
		}
	}

	/**
	 * The TC_ constants read this during static initialisation. Declared after them, it would
	 * still be null when they are built.
	 */
	public static final TypeListIntrinsicTypeCache<WorkflowActiveState> TYPE = new TypeListIntrinsicTypeCache<WorkflowActiveState>(
			"WorkflowActiveState");
	public static final WorkflowActiveStateCache TC_RUNNING = new WorkflowActiveStateCache(WorkflowActiveState.TYPE, "running");
	public static final WorkflowActiveStateCache TC_WAITACTIVITY = new WorkflowActiveStateCache(WorkflowActiveState.TYPE, "waitactivity");
	public static final WorkflowActiveStateCache TC_WAITMANUAL = new WorkflowActiveStateCache(WorkflowActiveState.TYPE, "waitmanual");
	public static final WorkflowActiveStateCache TC_WAITMESSAGE = new WorkflowActiveStateCache(WorkflowActiveState.TYPE,
			"waitmessage");

	public WorkflowActiveState(final ITypeList type, final String code) {
		super(type, code);
	}

	/**
	 * Assumes the list holds only this class. Any other key type fails with
	 * ClassCastException.
	 */
	public static WorkflowActiveState getTypeKey(final String code) {
		return TYPE.get().getTypeKey(code);
	}

	public static List<WorkflowActiveState> getAllTypeKeys() {
		return TYPE.get().getTypeKeys(true);
	}

	/**
	 * Gives back the key looked up by this object's code instead of this object, so Java
	 * deserialization yields the list's instance for that code.
	 */
	@Override
	public Object readResolve() {
		return getTypeKey(getCode());
	}
}
