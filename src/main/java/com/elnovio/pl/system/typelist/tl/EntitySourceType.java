/*
 * Key class for the typelist typekey.EntitySourceType, with handles for its two codes, external
 * and internal. Static lookups call TYPE.get(), and each handle returns its resolved key cast to
 * EntitySourceType.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.EntitySourceType")
public final class EntitySourceType extends TypeKeyImpl {
    /**
     * Both handles below take TYPE as an argument, so it must be declared first.
     */
    public static final TypeListIntrinsicTypeCache<EntitySourceType> TYPE =
            new TypeListIntrinsicTypeCache<EntitySourceType>("EntitySourceType");
    public static final EntitySourceTypeCache TC_EXTERNAL =
            new EntitySourceTypeCache(TYPE, "external");
    public static final EntitySourceTypeCache TC_INTERNAL =
            new EntitySourceTypeCache(TYPE, "internal");

    public EntitySourceType(ITypeList type, String code) {
        super(type, code);
    }

    public static EntitySourceType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    /**
     * Passes true to getTypeKeys; what that flag selects is decided by the typelist.
     */
    public static List<EntitySourceType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Redirects a read-back key to the instance getTypeKey returns for its code.
        return getTypeKey(getCode());
    }

    public static class EntitySourceTypeCache extends TypeKeyCache {
        public EntitySourceTypeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public EntitySourceType get() {
            // The cast throws ClassCastException if the resolved key is not an EntitySourceType.
            return (EntitySourceType) super.getKey();
        }
    }
}
