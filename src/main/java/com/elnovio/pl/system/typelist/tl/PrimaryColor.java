/*
 * Wraps the typekey.PrimaryColor type list in typed Java access. The static TYPE holder supplies
 * the list, and getTypeKey and getAllTypeKeys go through it on every call. The TC_ constants each
 * pair TYPE with a fixed code, so callers can name three entries directly.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.PrimaryColor")
public final class PrimaryColor extends TypeKeyImpl {
    public static class PrimaryColorCache extends TypeKeyCache {
        public PrimaryColorCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public PrimaryColor get() {
            // The cast throws ClassCastException if the key found for this code is not a
            // PrimaryColor.
            return (PrimaryColor) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache<PrimaryColor> TYPE = new TypeListIntrinsicTypeCache<>("PrimaryColor");
    /**
     * Must stay below TYPE: static fields initialise in source order, so a constant placed above
     * it would be handed a null holder. Codes are lowercase, e.g. TC_0000FF carries "0000ff".
     */
    public static final PrimaryColorCache TC_0000FF = new PrimaryColorCache(TYPE, "0000ff");
    public static final PrimaryColorCache TC_00FF00 = new PrimaryColorCache(TYPE, "00ff00");
    public static final PrimaryColorCache TC_FF0000 = new PrimaryColorCache(TYPE, "ff0000");

    public PrimaryColor(ITypeList type, String code) {
        super(type, code);
    }

    public static PrimaryColor getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<PrimaryColor> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }
}
