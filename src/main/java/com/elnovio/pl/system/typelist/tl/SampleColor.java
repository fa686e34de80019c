/*
 * Gives a typed view of the typekey.SampleColor list. Seven SampleColorCache constants bind TYPE
 * to fixed six-character codes, and getTypeKey, getAllTypeKeys and readResolve all look keys up
 * through the same holder.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.SampleColor")
public final class SampleColor extends TypeKeyImpl {
    public static class SampleColorCache extends TypeKeyCache {
        public SampleColorCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public SampleColor get() {
            // A narrowing cast over TypeKeyCache.getKey; a key of another class in the list would
            // raise ClassCastException.
            return (SampleColor) super.getKey();
        }
    }

    /**
     * Must be initialised before the constants that take it, which source order guarantees here.
     */
    public static final TypeListIntrinsicTypeCache<SampleColor> TYPE = new TypeListIntrinsicTypeCache<>("SampleColor");
    /**
     * Constant names show the codes in uppercase, but the codes themselves are lowercase, e.g.
     * TC_1589FF carries "1589ff". They are listed in ascending code order.
     */
    public static final SampleColorCache TC_000000 = new SampleColorCache(TYPE, "000000");
    public static final SampleColorCache TC_00FF00 = new SampleColorCache(TYPE, "00ff00");
    public static final SampleColorCache TC_1589FF = new SampleColorCache(TYPE, "1589ff");
    public static final SampleColorCache TC_FF0000 = new SampleColorCache(TYPE, "ff0000");
    public static final SampleColorCache TC_FF00FF = new SampleColorCache(TYPE, "ff00ff");
    public static final SampleColorCache TC_FF8040 = new SampleColorCache(TYPE, "ff8040");
    public static final SampleColorCache TC_FFFFFF = new SampleColorCache(TYPE, "ffffff");

    public SampleColor(ITypeList type, String code) {
        super(type, code);
    }

    public static SampleColor getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<SampleColor> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }
}
