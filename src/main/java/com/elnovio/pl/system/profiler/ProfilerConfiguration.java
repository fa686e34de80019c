package com.elnovio.pl.system.profiler;

import com.elnovio.commons.util.Relop;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.database.Query;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.exception.DBDuplicateKeyException;

import entity.ProfilerConfig;

import gw.pl.persistence.core.Bundle;
import gw.pl.util.ExceptionUtil;
import gw.transaction.Transaction;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.StringUtils;

/**
 * utility class to fetch/create/manage ProfilerConfig objects
 */
public class ProfilerConfiguration {
    /**
     * Serializes creation within this JVM so that two threads cannot both pass the existence check
     * and insert the same config.
     */
    private static final ReentrantLock lock = new ReentrantLock();

    /**
     * Get ProfilerConfig entity matching subtype and entry point strings
     *
     * @param type type of ProfilerConfig object
     * @param entryPoint String representation of entry point
     * @return ProfilerConfig whose type and entry point are an exact match
     */
    public static ProfilerConfig getProfilerConfig(typekey.ProfilerConfig type, String entryPoint) {
        // Type and entry point must both match; null when none does.
        Query<ProfilerConfig> q = new QueryImpl<>(ProfilerConfig.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(ProfilerConfig.SUBTYPE_PROP.get(), type, true);
        q.getPrimaryTableObject().getRestriction().compareEquals(ProfilerConfig.ENTRYPOINT_PROP.get(), entryPoint, true);
        return q.getProcessor().getAtMostOneRow();
    }

    /**
     * Get ProfilerConfig entities
     *
     * @param type type of ProfilerConfig object
     * @param entryPointNameStartsWith String representation of entry point starting phrase; ignored if empty
     * @return ProfilerConfigs of the given type whose entry point starts with the given phrase
     */
    public static List<ProfilerConfig> getProfilerConfigs(typekey.ProfilerConfig type, String entryPointNameStartsWith) {
        Query<ProfilerConfig> q = new QueryImpl<>(ProfilerConfig.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(ProfilerConfig.SUBTYPE_PROP.get(), type, true);
        // A null or empty prefix adds no entry point filter, so every config of the type is
        // returned.
        if (!StringUtils.isEmpty(entryPointNameStartsWith)) {
            q.getPrimaryTableObject().getRestriction().compareStartsWith(ProfilerConfig.ENTRYPOINT_PROP.get(), entryPointNameStartsWith, false, true);
        }
        // Results are copied into a plain list for the caller.
        Iterator<ProfilerConfig> iterator = q.getProcessor().iterator();
        List<ProfilerConfig> profilerConfigs = new ArrayList<>();
        while (iterator.hasNext()) {
            profilerConfigs.add(iterator.next());
        }
        return profilerConfigs;
    }

    /**
     * Get ProfilerConfig entities
     *
     * @param type type of ProfilerConfig object
     * @param entryPointNameStartsWith String representation of entry point starting phrase; ignored if empty
     * @param profilingEnabled if true, only enabled configs are returned; otherwise only configs not enabled
     * @return ProfilerConfigs of the given type whose entry point starts with the given phrase
     */
    public static List<ProfilerConfig> getProfilerConfigs(typekey.ProfilerConfig type, String entryPointNameStartsWith, Boolean profilingEnabled) {
        Query<ProfilerConfig> q = new QueryImpl<>(ProfilerConfig.TYPE.get());
        q.getPrimaryTableObject().getRestriction().compareEquals(ProfilerConfig.SUBTYPE_PROP.get(), type, true);
        if (!StringUtils.isEmpty(entryPointNameStartsWith)) {
            q.getPrimaryTableObject().getRestriction().compareStartsWith(ProfilerConfig.ENTRYPOINT_PROP.get(), entryPointNameStartsWith, false, true);
        }
        // A null profilingEnabled counts as false, so it selects configs that are not enabled
        // rather than all of them.
        if (profilingEnabled!=null && profilingEnabled){
            q.getPrimaryTableObject().getRestriction().compare(ProfilerConfig.PROFILERENABLED_PROP.get(), Relop.EQ_RELOP,true, true);
        }
        else{
            q.getPrimaryTableObject().getRestriction().compare(ProfilerConfig.PROFILERENABLED_PROP.get(), Relop.NE_RELOP,true, true);
        }
        @SuppressWarnings("unchecked")
        Iterator<ProfilerConfig> iterator = q.getProcessor().iterator();
        List<ProfilerConfig> profilerConfigs = new ArrayList<>();
        while (iterator.hasNext()) {
            profilerConfigs.add(iterator.next());
        }
        return profilerConfigs;
    }

    /**
     * Get an existing profilerConfig or create a ProfilerConfig object with default "off" values
     *
     * @param type type of ProfilerConfig object
     * @param entryPoint String representation of entry point
     * @return ProfilerConfig object which is either pre-existing or guaranteed to exist after the this method is called
     */
    public static ProfilerConfig getProfilerConfigOrCreateAllOffProfilerConfig(typekey.ProfilerConfig type, String entryPoint) {
        ProfilerConfig profilerConfig = getProfilerConfig(type, entryPoint);
        if (profilerConfig == null) {
            // Diff DBMS counters and the threshold are not set here; they take the creation
            // defaults of false and 0.
            profilerConfig = createProfilerConfigWithValues(new ProfilerConfigBuilder(type, entryPoint)
                    .withProfilerEnabled(false)
                    .withExtendedQueryTracing(false)
                    .withHiResClock(false)
                    .withQueryOptimizerTracing(false)
                    .withStackTraceTracking(false));
        }
        return profilerConfig;
    }

    /**
     * Create a ProfilerConfig object with the given values, unless one already exists. Unspecified flags default to
     * false and an unspecified threshold defaults to 0.
     *
     * @param profilerConfigBuilder ProfilerConfigBuilder object fluently populated with desired values
     *
     * @return ProfilerConfig object which is either pre-existing or guaranteed to exist after the this method is called
     */
    public static ProfilerConfig createProfilerConfigWithValues(ProfilerConfigBuilder profilerConfigBuilder) {
        ProfilerConfig profilerConfig = null;
        try {
            // The lookup is repeated under the lock because a config may have been created since
            // the caller last checked.
            lock.lock();
            profilerConfig = getProfilerConfig(profilerConfigBuilder.getType(), profilerConfigBuilder.getEntryPoint());
            if (profilerConfig == null) {
                // A fresh bundle of its own, so the insert does not depend on any bundle the
                // caller holds.
                Bundle bundle = new EntityBundleImpl();

                profilerConfig = (ProfilerConfig) bundle.newBeanInstance(profilerConfigBuilder.getType().getEntityType());
                profilerConfig.setEntryPoint(profilerConfigBuilder.getEntryPoint());
                // Each null builder value becomes false, and a null threshold becomes 0.
                profilerConfig.setProfilerEnabled(profilerConfigBuilder.getProfilerEnabled() != null ? profilerConfigBuilder.getProfilerEnabled() : false);
                profilerConfig.setHiResClock(profilerConfigBuilder.getHiResClock() != null ? profilerConfigBuilder.getHiResClock() : false);
                profilerConfig.setStackTraceTracking(profilerConfigBuilder.getStacktraceTracking() != null ? profilerConfigBuilder.getStacktraceTracking() : false);
                profilerConfig.setQueryOptimizerTracing(profilerConfigBuilder.getQueryOptimizerTracing() != null ? profilerConfigBuilder.getQueryOptimizerTracing() : false);
                profilerConfig.setExtendedQueryTracing(profilerConfigBuilder.getExtendedQueryTracing() != null ? profilerConfigBuilder.getExtendedQueryTracing() : false);
                profilerConfig.setDiffDbmsCounters(profilerConfigBuilder.getDiffDbmsCounters() != null ? profilerConfigBuilder.getDiffDbmsCounters() : false);
                profilerConfig.setDbmsCounterThresholdMs(profilerConfigBuilder.getDbmsCounterThresholdMs() != null ? profilerConfigBuilder.getDbmsCounterThresholdMs() : Integer.valueOf("0"));

                try {
                    bundle.commit();
                } catch (RuntimeException ex) {
                    // The duplicate key may be wrapped anywhere in the cause chain, so the whole
                    // chain is searched.
                    DBDuplicateKeyException dupeKey = ExceptionUtil.findExceptionOfTypeInCausalityChain(DBDuplicateKeyException.class, ex);
                    if (dupeKey != null) {
                        //a duplicate key means the record was created concurrently elsewhere; use that one
                        profilerConfig = getProfilerConfig(profilerConfigBuilder.getType(), profilerConfigBuilder.getEntryPoint());
                        if (profilerConfig == null) {
                            // If the row still cannot be found, the original failure is rethrown
                            // rather than returning null.
                            throw ex;
                        }
                    } else {
                        throw ex;
                    }
                }
            }
        } finally {
            lock.unlock();
        }
        return profilerConfig;
    }

    /**
     * Update an existing ProfilerConfig. If any of the values are passed in as null then the existing value is
     * not modified. If profilerEnabled is false the ProfilerConfig is deleted. If the profilerConfig specified by the
     * profilerConfigBuilder doesn't exist then no modification occurs.
     *
     * @param profilerConfigBuilder ProfilerConfigBuilder object populated with the values to change
     * @return the ProfilerConfig after the update, or null if none exists
     */
    public static ProfilerConfig updateProfilerConfigWithValues(ProfilerConfigBuilder profilerConfigBuilder) {
        //the change is made and committed in a bundle of its own
        Transaction.runWithNewBundle(bundle -> {
            // Nothing is changed or committed when no config exists.
            ProfilerConfig profilerConfig = getProfilerConfig(profilerConfigBuilder.getType(), profilerConfigBuilder.getEntryPoint());
            if (profilerConfig != null) {
                // Only an explicit false deletes; a null profilerEnabled leaves the flag as it is.
                if (Boolean.FALSE == profilerConfigBuilder.getProfilerEnabled()) {
                    bundle.delete(profilerConfig);
                } else {
                    // The queried bean is added to this bundle first so that the setters below
                    // modify a copy this bundle can commit.
                    profilerConfig = bundle.add(profilerConfig);
                    if (profilerConfigBuilder.getProfilerEnabled() != null) {
                        profilerConfig.setProfilerEnabled(profilerConfigBuilder.getProfilerEnabled());
                    }
                    if (profilerConfigBuilder.getStacktraceTracking() != null) {
                        profilerConfig.setStackTraceTracking(profilerConfigBuilder.getStacktraceTracking());
                    }
                    if (profilerConfigBuilder.getExtendedQueryTracing() != null) {
                        profilerConfig.setExtendedQueryTracing(profilerConfigBuilder.getExtendedQueryTracing());
                    }
                    if (profilerConfigBuilder.getQueryOptimizerTracing() != null) {
                        profilerConfig.setQueryOptimizerTracing(profilerConfigBuilder.getQueryOptimizerTracing());
                    }
                    if (profilerConfigBuilder.getHiResClock() != null) {
                        profilerConfig.setHiResClock(profilerConfigBuilder.getHiResClock());
                    }
                    if (profilerConfigBuilder.getDiffDbmsCounters() != null) {
                        profilerConfig.setDiffDbmsCounters(profilerConfigBuilder.getDiffDbmsCounters());
                    }
                    if (profilerConfigBuilder.getDbmsCounterThresholdMs() != null) {
                        profilerConfig.setDbmsCounterThresholdMs(profilerConfigBuilder.getDbmsCounterThresholdMs());
                    }

                }
                bundle.commit();
            }
        });
        // Re-read after the bundle has finished, so a deleted or missing config returns null.
        return getProfilerConfig(profilerConfigBuilder.getType(), profilerConfigBuilder.getEntryPoint());
    }

    /**
     * Data class to encapsulate values for building of ProfilerConfig objects
     */
    public static class ProfilerConfigBuilder {
        private typekey.ProfilerConfig _type;
        private String _entryPoint;
        private Boolean _profilerEnabled;
        private Boolean _hiResClock;
        private Boolean _stacktraceTracking;
        private Boolean _queryOptimizerTracing;
        private Boolean _extendedQueryTracing;
        private Boolean _diffDbmsCounters;
        private Integer _dbmsCounterThresholdMs;

        public ProfilerConfigBuilder(typekey.ProfilerConfig type, String entryPoint) {
            this._type = type;
            this._entryPoint = entryPoint;
        }

        public ProfilerConfigBuilder withProfilerEnabled(Boolean profilerEnabled) {
            this._profilerEnabled = profilerEnabled;
            return this;
        }

        public ProfilerConfigBuilder withHiResClock(Boolean hiResClock) {
            this._hiResClock = hiResClock;
            return this;
        }

        public ProfilerConfigBuilder withStackTraceTracking(Boolean stacktraceTracking) {
            this._stacktraceTracking = stacktraceTracking;
            return this;
        }

        public ProfilerConfigBuilder withQueryOptimizerTracing(Boolean queryOptimizerTracing) {
            this._queryOptimizerTracing = queryOptimizerTracing;
            return this;
        }

        public ProfilerConfigBuilder withExtendedQueryTracing(Boolean extendedQueryTracing) {
            this._extendedQueryTracing = extendedQueryTracing;
            return this;
        }

        public ProfilerConfigBuilder withDiffDbmsCounters(Boolean diffDbmsCounters) {
            this._diffDbmsCounters = diffDbmsCounters;
            return this;
        }

        public ProfilerConfigBuilder withDbmsCounterThresholdMs(Integer dbmsCounterThresholdMs) {
            this._dbmsCounterThresholdMs = dbmsCounterThresholdMs;
            return this;
        }

        public typekey.ProfilerConfig getType() {
            return _type;
        }

        public String getEntryPoint() {
            return _entryPoint;
        }

        public Boolean getProfilerEnabled() {
            return _profilerEnabled;
        }

        public Boolean getHiResClock() {
            return _hiResClock;
        }

        public Boolean getStacktraceTracking() {
            return _stacktraceTracking;
        }

        public Boolean getQueryOptimizerTracing() {
            return _queryOptimizerTracing;
        }

        public Boolean getExtendedQueryTracing() {
            return _extendedQueryTracing;
        }

        public Boolean getDiffDbmsCounters() {
            return _diffDbmsCounters;
        }

        public Integer getDbmsCounterThresholdMs() {
            return _dbmsCounterThresholdMs;
        }
    }
}
