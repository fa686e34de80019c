/*
 * Exposes the typekey.Priority list as the Priority type. Four named codes (high, low, normal,
 * urgent) are held as PriorityCache constants over the shared TYPE holder, alongside lookups by
 * code and for the whole list.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.Priority")
public final class Priority extends TypeKeyImpl {
    public static class PriorityCache extends TypeKeyCache {
        public PriorityCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public Priority get() {
            // Delegates the lookup to TypeKeyCache.getKey and narrows the result; a key of another
            // type would fail the cast.
            return (Priority) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache<Priority> TYPE = new TypeListIntrinsicTypeCache<>("Priority");
    /**
     * Constants are listed alphabetically by code, not by rank; nothing in this class orders high
     * above low.
     */
    public static final PriorityCache TC_HIGH = new PriorityCache(TYPE, "high");
    public static final PriorityCache TC_LOW = new PriorityCache(TYPE, "low");
    public static final PriorityCache TC_NORMAL = new PriorityCache(TYPE, "normal");
    public static final PriorityCache TC_URGENT = new PriorityCache(TYPE, "urgent");

    public Priority(ITypeList type, String code) {
        super(type, code);
    }

    public static Priority getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<Priority> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }
}
