/*
 * Key class for the typelist typekey.DBUpdateStatisticsRunnerType, with static handles for five
 * codes: Batch, Datagen, Loader, TableImport and Upgrade. Static lookups go through TYPE.get(),
 * each handle casts its resolved key to this class, and readResolve maps a read-back key to the
 * instance getTypeKey returns for its code.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.DBUpdateStatisticsRunnerType")
public final class DBUpdateStatisticsRunnerType extends TypeKeyImpl {
    /**
     * The string passed here, and not the annotation, is what TYPE is built from; both name the
     * same typelist here.
     */
    public static final TypeListIntrinsicTypeCache<DBUpdateStatisticsRunnerType> TYPE =
            new TypeListIntrinsicTypeCache<DBUpdateStatisticsRunnerType>("DBUpdateStatisticsRunnerType");
    /**
     * These codes match those in DBUpdateStatsRunnerType, but the two TC_BATCH handles return
     * different classes, so keys from one typelist can't be passed where the other is expected.
     */
    public static final DBUpdateStatisticsRunnerTypeCache TC_BATCH =
            new DBUpdateStatisticsRunnerTypeCache(TYPE, "Batch");
    public static final DBUpdateStatisticsRunnerTypeCache TC_DATAGEN =
            new DBUpdateStatisticsRunnerTypeCache(TYPE, "Datagen");
    public static final DBUpdateStatisticsRunnerTypeCache TC_LOADER =
            new DBUpdateStatisticsRunnerTypeCache(TYPE, "Loader");
    public static final DBUpdateStatisticsRunnerTypeCache TC_TABLEIMPORT =
            new DBUpdateStatisticsRunnerTypeCache(TYPE, "TableImport");
    public static final DBUpdateStatisticsRunnerTypeCache TC_UPGRADE =
            new DBUpdateStatisticsRunnerTypeCache(TYPE, "Upgrade");

    public DBUpdateStatisticsRunnerType(ITypeList type, String code) {
        super(type, code);
    }

    public static DBUpdateStatisticsRunnerType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<DBUpdateStatisticsRunnerType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Looks the key up again by code, so deserialization yields the typelist's instance for
        // that code.
        return getTypeKey(getCode());
    }

    public static class DBUpdateStatisticsRunnerTypeCache extends TypeKeyCache {
        public DBUpdateStatisticsRunnerTypeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public DBUpdateStatisticsRunnerType get() {
            // Throws ClassCastException if getKey() returns a key that is not a
            // DBUpdateStatisticsRunnerType.
            return (DBUpdateStatisticsRunnerType) super.getKey();
        }
    }
}
