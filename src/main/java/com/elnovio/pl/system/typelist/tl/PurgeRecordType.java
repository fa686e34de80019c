/*
 * Typed wrapper over the typekey.PurgeRecordType list, with two named codes, deleted and nulled,
 * each a PurgeRecordTypeCache bound to TYPE. Other codes resolve through getTypeKey, which asks
 * TYPE for the list on each call.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.PurgeRecordType")
public final class PurgeRecordType extends TypeKeyImpl {
    public static class PurgeRecordTypeCache extends TypeKeyCache {
        public PurgeRecordTypeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public PurgeRecordType get() {
            return (PurgeRecordType) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache<PurgeRecordType> TYPE = new TypeListIntrinsicTypeCache<>("PurgeRecordType");
    /**
     * TC_DELETED.get() passes through TypeKeyCache.getKey with TYPE and "deleted", then casts the
     * result to PurgeRecordType.
     */
    public static final PurgeRecordTypeCache TC_DELETED = new PurgeRecordTypeCache(TYPE, "deleted");
    public static final PurgeRecordTypeCache TC_NULLED = new PurgeRecordTypeCache(TYPE, "nulled");

    public PurgeRecordType(ITypeList type, String code) {
        // Hands the owning list and code to TypeKeyImpl unchanged; the code is not validated here.
        super(type, code);
    }

    public static PurgeRecordType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<PurgeRecordType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }
}
