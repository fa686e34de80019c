/*
 * Typed key for the ManageWorkflowActionType list, with six named codes (InvokeTrigger, Resume,
 * RetryMessage, SetTimeout, Suspend, Wait) held as TC_ constants. Each constant pairs the shared
 * TYPE cache with one code, and its get returns the key resolved through them. Lookup by code, the
 * full listing and readResolve also go through TYPE.get().
 */
package com.elnovio.pl.system.workflow.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.ManageWorkflowActionType")
public final class ManageWorkflowActionType extends TypeKeyImpl {
	/**
	 * Binds one code to the list cache so that the key can be fetched later. get narrows the
	 * result of getKey to this class, so a key of any other class there throws ClassCastException.
	 */
	public static class ManageWorkflowActionTypeCache extends TypeKeyCache {
		public ManageWorkflowActionTypeCache(final TypeListIntrinsicTypeCache typeListCache,
				final String typecode) {
			super(typeListCache, typecode);
		}

		public ManageWorkflowActionType get() {
			return (ManageWorkflowActionType) super.getKey();
		}
	}

	/**
	 * Static fields initialise in source order, so this must stay above the TC_ constants. If it
	 * were moved below them, each cache constructor would receive null.
	 */
	public static final TypeListIntrinsicTypeCache<ManageWorkflowActionType> TYPE = new TypeListIntrinsicTypeCache<ManageWorkflowActionType>(
			"ManageWorkflowActionType");
	public static final ManageWorkflowActionTypeCache TC_INVOKETRIGGER = new ManageWorkflowActionTypeCache(
			ManageWorkflowActionType.TYPE, "InvokeTrigger");
	public static final ManageWorkflowActionTypeCache TC_RESUME = new ManageWorkflowActionTypeCache(
			ManageWorkflowActionType.TYPE, "Resume");
	public static final ManageWorkflowActionTypeCache TC_RETRYMESSAGE = new ManageWorkflowActionTypeCache(
			ManageWorkflowActionType.TYPE, "RetryMessage");
	public static final ManageWorkflowActionTypeCache TC_SETTIMEOUT = new ManageWorkflowActionTypeCache(
			ManageWorkflowActionType.TYPE, "SetTimeout");
	public static final ManageWorkflowActionTypeCache TC_SUSPEND = new ManageWorkflowActionTypeCache(
			ManageWorkflowActionType.TYPE, "Suspend");
	public static final ManageWorkflowActionTypeCache TC_WAIT = new ManageWorkflowActionTypeCache(ManageWorkflowActionType.TYPE,
			"Wait");

	public ManageWorkflowActionType(final ITypeList type, final String code) {
		super(type, code);
	}

	public static ManageWorkflowActionType getTypeKey(final String code) {
		return TYPE.get().getTypeKey(code);
	}

	public static List<ManageWorkflowActionType> getAllTypeKeys() {
		return TYPE.get().getTypeKeys(true);
	}

	/**
	 * Returns the key the list holds for this object's code in place of this object, so a
	 * deserialized copy resolves to that key rather than staying a separate instance.
	 */
	@Override
	public Object readResolve() {
		return getTypeKey(getCode());
	}
}
