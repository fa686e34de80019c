/*
 * Exposes the typekey.SynchState list as SynchState keys. The codes synch_sent and unsynched are
 * named as constants over TYPE, and every other lookup is routed through getTypeKey.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.SynchState")
public final class SynchState extends TypeKeyImpl {
    public static class SynchStateCache extends TypeKeyCache {
        public SynchStateCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public SynchState get() {
            // This is how a constant turns into a key: TypeKeyCache.getKey does the lookup, and
            // this cast narrows it.
            return (SynchState) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache<SynchState> TYPE = new TypeListIntrinsicTypeCache<>("SynchState");
    /**
     * The code keeps its underscore, so TC_SYNCH_SENT carries "synch_sent", not "synchsent".
     */
    public static final SynchStateCache TC_SYNCH_SENT = new SynchStateCache(TYPE, "synch_sent");
    public static final SynchStateCache TC_UNSYNCHED = new SynchStateCache(TYPE, "unsynched");

    public SynchState(ITypeList type, String code) {
        super(type, code);
    }

    public static SynchState getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<SynchState> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Deserialization hook that re-resolves the stored code through getTypeKey.
        return getTypeKey(getCode());
    }
}
