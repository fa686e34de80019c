/*
 * Defines the key class for the typelist named typekey.BatchProcessType, with one static handle
 * per known batch process code. TYPE is the only link to the typelist: the static lookups call
 * TYPE.get() and then ask the returned typelist for keys. Each TC_ handle pairs TYPE with a code
 * string, and its get() casts the key that TypeKeyCache resolves to BatchProcessType. readResolve
 * sends a key back through getTypeKey with its own code, so a key that is read back becomes
 * whatever the typelist returns for that code.
 */
package com.elnovio.pl.system.typelist.tl;

import com.elnovio.commons.metadata.types.TypeKeyCache;
import com.elnovio.commons.metadata.types.TypeListIntrinsicTypeCache;
import com.elnovio.commons.typelist.TypeKeyImpl;

import gw.entity.ITypeList;
import gw.entity.TypeListName;

import java.util.List;

@TypeListName(name = "typekey.BatchProcessType")
public final class BatchProcessType extends TypeKeyImpl {
    /**
     * TYPE must stay above every TC_ field. Static fields initialize in textual order, so each
     * handle constructor below receives a non-null TYPE; declared later, every handle would be
     * built with null.
     */
    public static final TypeListIntrinsicTypeCache<BatchProcessType> TYPE =
            new TypeListIntrinsicTypeCache<BatchProcessType>("BatchProcessType");
    /**
     * Each handle stores only TYPE and a code, and resolves the key when get() is called. For
     * example, TC_ARCHIVE.get() returns what getKey() resolves for TYPE and "Archive", cast to
     * BatchProcessType.
     */
    public static final BatchProcessTypeCache TC_ACTIVITYESC =
            new BatchProcessTypeCache(TYPE, "ActivityEsc");
    public static final BatchProcessTypeCache TC_ARCHIVE =
            new BatchProcessTypeCache(TYPE, "Archive");
    public static final BatchProcessTypeCache TC_BULKPURGE =
            new BatchProcessTypeCache(TYPE, "BulkPurge");
    public static final BatchProcessTypeCache TC_CONTACTAUTOSYNC =
            new BatchProcessTypeCache(TYPE, "ContactAutoSync");
    public static final BatchProcessTypeCache TC_DBCONSISTENCYCHECK =
            new BatchProcessTypeCache(TYPE, "DBConsistencyCheck");
    public static final BatchProcessTypeCache TC_DBSTATS =
            new BatchProcessTypeCache(TYPE, "DBStats");
    public static final BatchProcessTypeCache TC_DATADISTRIBUTION =
            new BatchProcessTypeCache(TYPE, "DataDistribution");
    public static final BatchProcessTypeCache TC_GEOCODE =
            new BatchProcessTypeCache(TYPE, "Geocode");
    public static final BatchProcessTypeCache TC_GROUPEXCEPTION =
            new BatchProcessTypeCache(TYPE, "GroupException");
    public static final BatchProcessTypeCache TC_INCREMENTALDBSTATS =
            new BatchProcessTypeCache(TYPE, "IncrementalDBStats");
    public static final BatchProcessTypeCache TC_PROCESSCOMPLETIONMONITOR =
            new BatchProcessTypeCache(TYPE, "ProcessCompletionMonitor");
    public static final BatchProcessTypeCache TC_PROCESSHISTORYPURGE =
            new BatchProcessTypeCache(TYPE, "ProcessHistoryPurge");
    public static final BatchProcessTypeCache TC_PURGEFAILEDWORKITEMS =
            new BatchProcessTypeCache(TYPE, "PurgeFailedWorkItems");
    public static final BatchProcessTypeCache TC_PURGEPROFILERDATA =
            new BatchProcessTypeCache(TYPE, "PurgeProfilerData");
    public static final BatchProcessTypeCache TC_PURGEWORKFLOWLOGS =
            new BatchProcessTypeCache(TYPE, "PurgeWorkflowLogs");
    public static final BatchProcessTypeCache TC_PURGEWORKFLOWS =
            new BatchProcessTypeCache(TYPE, "PurgeWorkflows");
    public static final BatchProcessTypeCache TC_STDELETEEXCLUDED =
            new BatchProcessTypeCache(TYPE, "STDeleteExcluded");
    public static final BatchProcessTypeCache TC_STENCRYPT =
            new BatchProcessTypeCache(TYPE, "STEncrypt");
    public static final BatchProcessTypeCache TC_STINTEGRITYCHECK =
            new BatchProcessTypeCache(TYPE, "STIntegrityCheck");
    public static final BatchProcessTypeCache TC_STLOAD =
            new BatchProcessTypeCache(TYPE, "STLoad");
    public static final BatchProcessTypeCache TC_STPOPEXCLUDED =
            new BatchProcessTypeCache(TYPE, "STPopExcluded");
    public static final BatchProcessTypeCache TC_STSTATISTICS =
            new BatchProcessTypeCache(TYPE, "STStatistics");
    public static final BatchProcessTypeCache TC_STATREPORT =
            new BatchProcessTypeCache(TYPE, "StatReport");
    public static final BatchProcessTypeCache TC_STATISTICS =
            new BatchProcessTypeCache(TYPE, "Statistics");
    public static final BatchProcessTypeCache TC_USEREXCEPTION =
            new BatchProcessTypeCache(TYPE, "UserException");
    public static final BatchProcessTypeCache TC_WORKQUEUEINSTRUMENTATIONPURGE =
            new BatchProcessTypeCache(TYPE, "WorkQueueInstrumentationPurge");
    public static final BatchProcessTypeCache TC_WORKFLOW =
            new BatchProcessTypeCache(TYPE, "Workflow");

    /**
     * Passes both arguments unchanged to TypeKeyImpl. Nothing here checks that the code belongs to
     * the given typelist.
     */
    public BatchProcessType(ITypeList type, String code) {
        super(type, code);
    }

    /**
     * Looks up a key by code and returns it as this class. What happens on an unknown code is
     * decided by the typelist, not here.
     */
    public static BatchProcessType getTypeKey(String code) {
        return TYPE.get().getTypeKey(code);
    }

    /**
     * Delegates with the flag set to true. What that flag filters and the order of the list are
     * decided by the typelist, not here.
     */
    public static List<BatchProcessType> getAllTypeKeys() {
        return TYPE.get().getTypeKeys(true);
    }

    @Override
    public Object readResolve() {
        // Overrides the superclass hook. When Java serialization calls it, the returned object
        // replaces the freshly read one, so a read-back key becomes the instance getTypeKey
        // returns for the same code instead of a separate copy.
        return getTypeKey(getCode());
    }

    /**
     * Adds only a typed get() on top of TypeKeyCache, so callers can write TC_WORKFLOW.get()
     * without casting.
     */
    public static class BatchProcessTypeCache extends TypeKeyCache {
        public BatchProcessTypeCache(TypeListIntrinsicTypeCache cache, String code) {
            super(cache, code);
        }

        public BatchProcessType get() {
            // The cast throws ClassCastException if getKey() yields a key of another class. A
            // handle is therefore only sound when it is built with this class's TYPE, as every TC_
            // field above is.
            return (BatchProcessType) super.getKey();
        }
    }
}
