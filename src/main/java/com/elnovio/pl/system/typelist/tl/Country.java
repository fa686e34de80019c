/*
 * Key class for the typelist typekey.Country, with a single static handle, TC_UNKNOWN, for the
 * code "unknown". Any other code is reached only through getTypeKey or getAllTypeKeys, both of
 * which go through TYPE.get().
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.Country")
public final class Country extends TypeKeyImpl {
    /**
     * Declared before TC_UNKNOWN, so that handle is built with an already initialized TYPE.
     */
    public static final TypeListIntrinsicTypeCache<Country> TYPE =
            new TypeListIntrinsicTypeCache<Country>("Country");
    public static final CountryCache TC_UNKNOWN =
            new CountryCache(TYPE, "unknown");

    public Country(ITypeList type, String code) {
        super(type, code);
    }

    public static Country getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<Country> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Swaps a read-back Country for the instance the typelist returns for its code.
        return getTypeKey(getCode());
    }

    public static class CountryCache extends TypeKeyCache {
        public CountryCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public Country get() {
            return (Country) super.getKey();
        }
    }
}
