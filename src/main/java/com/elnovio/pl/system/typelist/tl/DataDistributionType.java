/*
 * Key class for the typelist typekey.DataDistributionType, with handles for the codes adhoc,
 * app_specific and assignable. Lookups go through TYPE.get(), and each handle casts its resolved
 * key to this class.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.DataDistributionType")
public final class DataDistributionType extends TypeKeyImpl {
    public static final TypeListIntrinsicTypeCache<DataDistributionType> TYPE =
            new TypeListIntrinsicTypeCache<DataDistributionType>("DataDistributionType");
    public static final DataDistributionTypeCache TC_ADHOC =
            new DataDistributionTypeCache(TYPE, "adhoc");
    /**
     * Field names are the codes upper-cased with the underscore kept: "app_specific" becomes
     * TC_APP_SPECIFIC.
     */
    public static final DataDistributionTypeCache TC_APP_SPECIFIC =
            new DataDistributionTypeCache(TYPE, "app_specific");
    public static final DataDistributionTypeCache TC_ASSIGNABLE =
            new DataDistributionTypeCache(TYPE, "assignable");

    public DataDistributionType(ITypeList type, String code) {
        super(type, code);
    }

    /**
     * Returns the typelist's answer for the code as given; how an unknown code is handled is up to
     * the typelist.
     */
    public static DataDistributionType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<DataDistributionType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Under Java serialization, the result stands in for the object just read, so a read-back
        // key becomes the typelist's instance for its code.
        return getTypeKey(getCode());
    }

    public static class DataDistributionTypeCache extends TypeKeyCache {
        public DataDistributionTypeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public DataDistributionType get() {
            // Throws ClassCastException if getKey() yields a key of another class.
            return (DataDistributionType) super.getKey();
        }
    }
}
