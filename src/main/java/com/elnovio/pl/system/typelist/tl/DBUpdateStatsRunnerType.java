/*
 * Key class for the typelist typekey.DBUpdateStatsRunnerType, with the same five handle codes as
 * DBUpdateStatisticsRunnerType but its own TYPE. Lookups call TYPE.get() and ask that typelist for
 * keys by code, and each handle narrows its resolved key to this class.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.DBUpdateStatsRunnerType")
public final class DBUpdateStatsRunnerType extends TypeKeyImpl {
    /**
     * Must precede the TC_ fields, since static fields initialize top-down and each handle takes
     * TYPE as an argument.
     */
    public static final TypeListIntrinsicTypeCache<DBUpdateStatsRunnerType> TYPE =
            new TypeListIntrinsicTypeCache<DBUpdateStatsRunnerType>("DBUpdateStatsRunnerType");
    public static final DBUpdateStatsRunnerTypeCache TC_BATCH =
            new DBUpdateStatsRunnerTypeCache(TYPE, "Batch");
    public static final DBUpdateStatsRunnerTypeCache TC_DATAGEN =
            new DBUpdateStatsRunnerTypeCache(TYPE, "Datagen");
    public static final DBUpdateStatsRunnerTypeCache TC_LOADER =
            new DBUpdateStatsRunnerTypeCache(TYPE, "Loader");
    public static final DBUpdateStatsRunnerTypeCache TC_TABLEIMPORT =
            new DBUpdateStatsRunnerTypeCache(TYPE, "TableImport");
    public static final DBUpdateStatsRunnerTypeCache TC_UPGRADE =
            new DBUpdateStatsRunnerTypeCache(TYPE, "Upgrade");

    public DBUpdateStatsRunnerType(ITypeList type, String code) {
        super(type, code);
    }

    /**
     * The result comes from this class's own typelist, so the code "Batch" here and the same code
     * in DBUpdateStatisticsRunnerType give keys of different classes.
     */
    public static DBUpdateStatsRunnerType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    public static List<DBUpdateStatsRunnerType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Replaces a read-back key with the instance the typelist returns for its code.
        return getTypeKey(getCode());
    }

    public static class DBUpdateStatsRunnerTypeCache extends TypeKeyCache {
        public DBUpdateStatsRunnerTypeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public DBUpdateStatsRunnerType get() {
            // The cast fails with ClassCastException if the resolved key belongs to another class.
            return (DBUpdateStatsRunnerType) super.getKey();
        }
    }
}
