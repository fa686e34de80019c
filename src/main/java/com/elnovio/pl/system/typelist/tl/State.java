/*
 * Gives typed access to the typekey.State list: TYPE holds the list and the two static lookups
 * query it on each call. No codes are fixed as constants, so StateCache goes unused in this class.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.State")
public final class State extends TypeKeyImpl {
    public static class StateCache extends TypeKeyCache {
        public StateCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public State get() {
            return (State) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache<State> TYPE = new TypeListIntrinsicTypeCache<>("State");

    public State(ITypeList type, String code) {
        // Stores the owning list and code via TypeKeyImpl without checking either.
        super(type, code);
    }

    public static State getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<State> getAllTypeKeys() {
        // Returns what getTypeKeys(true) gives on the holder, with no filtering here.
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }
}
