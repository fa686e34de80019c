/*
 * Exposes the four usage codes of the BatchProcessTypeUsage typelist as typed keys. TYPE names the
 * list, and each TC_ holder pairs TYPE with one code string. The static lookups and readResolve
 * all go through TYPE.get(), so every path resolves codes against the same typelist.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

/**
 * Binds this class to "typekey.BatchProcessTypeUsage".
 */
@TypeListName(name = "typekey.BatchProcessTypeUsage")
public final class BatchProcessTypeUsage extends TypeKeyImpl {
    public static final TypeListIntrinsicTypeCache<BatchProcessTypeUsage> TYPE =
            new TypeListIntrinsicTypeCache<BatchProcessTypeUsage>("BatchProcessTypeUsage");
    /**
     * Declared after TYPE on purpose: these constants take TYPE as their cache during static
     * initialization.
     */
    public static final BatchProcessTypeUsageCache TC_APIRUNNABLE =
            new BatchProcessTypeUsageCache(TYPE, "APIRunnable");
    public static final BatchProcessTypeUsageCache TC_MAINTENANCEONLY =
            new BatchProcessTypeUsageCache(TYPE, "MaintenanceOnly");
    public static final BatchProcessTypeUsageCache TC_SCHEDULABLE =
            new BatchProcessTypeUsageCache(TYPE, "Schedulable");
    public static final BatchProcessTypeUsageCache TC_UIRUNNABLE =
            new BatchProcessTypeUsageCache(TYPE, "UIRunnable");

    /**
     * Hands the typelist and code to TypeKeyImpl unchanged.
     */
    public BatchProcessTypeUsage(ITypeList type, String code) {
        super(type, code);
    }

    /**
     * Passes the code straight to the typelist behind TYPE; this class does no check of its own on
     * the code.
     */
    public static BatchProcessTypeUsage getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    /**
     * Returns whatever list TYPE.get().getTypeKeys(true) gives, typed as BatchProcessTypeUsage.
     */
    public static List<BatchProcessTypeUsage> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    /**
     * Returns the instance registered for this code in place of the deserialized one, so usage
     * keys still compare by identity.
     */
    @Override
    public Object readResolve() {
        return getTypeKey(getCode());
    }

    public static class BatchProcessTypeUsageCache extends TypeKeyCache {
        public BatchProcessTypeUsageCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        /**
         * Casts the key that TypeKeyCache.getKey returns for this holder's code; the cast throws
         * ClassCastException if that key is not a BatchProcessTypeUsage.
         */
        public BatchProcessTypeUsage get() {
            return (BatchProcessTypeUsage) super.getKey();
        }
    }
}
