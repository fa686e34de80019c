/*
 * Wraps the typekey.SampleTheme list as the SampleTheme type. Its codes cold and warm are named as
 * constants bound to TYPE, and any other code resolves through getTypeKey on the same holder.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.SampleTheme")
public final class SampleTheme extends TypeKeyImpl {
    public static class SampleThemeCache extends TypeKeyCache {
        public SampleThemeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public SampleTheme get() {
            // Returns the key that TypeKeyCache.getKey finds, cast to SampleTheme.
            return (SampleTheme) super.getKey();
        }
    }

    public static final TypeListIntrinsicTypeCache<SampleTheme> TYPE = new TypeListIntrinsicTypeCache<>("SampleTheme");
    public static final SampleThemeCache TC_COLD = new SampleThemeCache(TYPE, "cold");
    public static final SampleThemeCache TC_WARM = new SampleThemeCache(TYPE, "warm");

    public SampleTheme(ITypeList type, String code) {
        super(type, code);
    }

    public static SampleTheme getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<SampleTheme> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // On deserialization, swaps in the key getTypeKey returns for the stored code, so the copy
        // that was read is dropped.
        return getTypeKey(getCode());
    }
}
