/*
 * Reads object-pool settings from Properties and copies them into a commons-pool
 * GenericObjectPool.Config or GenericKeyedObjectPool.Config. Each key is the caller's prefix plus
 * a parameter name. configureFromProperties starts from the built-in defaults, overlays the
 * optional defaults Properties, then overlays props, so each setting comes from the last source
 * that holds a usable value. The ten resolved settings are then copied field by field into the
 * given config.
 */
package com.elnovio.pl.system.database.connection;

import java.util.Properties;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;

class ObjectPoolConfig {
    /**
     * Suffixes that are appended to the caller's prefix; with prefix "pool." the key becomes
     * "pool.maxActive".
     */
    public static final String MAX_ACTIVE_PARAM = "maxActive";
    public static final String WHEN_EXHAUSTED_PARAM = "whenExhaustedAction";
    /**
     * Accepted values of whenExhaustedAction, compared ignoring case.
     */
    public static final String FAIL = "fail";
    public static final String BLOCK = "block";
    public static final String GROW = "grow";
    public static final String MAX_WAIT_PARAM = "maxWait";
    public static final String MAX_IDLE_PARAM = "maxIdle";
    public static final String TEST_ON_BORROW_PARAM = "testOnBorrow";
    public static final String TEST_ON_RETURN_PARAM = "testOnReturn";
    public static final String TIME_BEWTEEN_EVICTION_RUNS_MILLIS_PARAM = "timeBetweenEvictionRunsMillis";
    public static final String NUM_TESTS_PER_EVICTION_RUN_PARAM = "numTestsPerEvictionRun";
    public static final String MIN_EVICTABLE_IDLE_TIME_MILLIS_PARAM = "minEvictableIdleTimeMillis";
    public static final String TEST_WHILE_IDLE_PARAM = "testWhileIdle";

    private int _maxActive = 8;
    private int _maxIdle;
    private long _maxWait;
    private long _minEvictableIdleTimeMillis;
    private int _numTestsPerEvictionRun;
    private boolean _testOnBorrow;
    private boolean _testOnReturn;
    private boolean _testWhileIdle;
    private long _timeBetweenEvictionRunsMillis;
    private byte _whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;

    /**
     * Private, so instances come only from readConfiguration. These are the starting values,
     * together with maxActive 8 and the block action set on the fields. minEvictableIdleTimeMillis
     * 1800000 is 30 minutes. In commons-pool, a maxWait of -1 makes a blocking borrow wait
     * indefinitely, and a non-positive eviction interval runs no evictor.
     */
    private ObjectPoolConfig() {
        _maxWait = -1L;
        _maxIdle = 8;
        _testOnBorrow = false;
        _testOnReturn = false;
        _timeBetweenEvictionRunsMillis = -1L;
        _numTestsPerEvictionRun = 3;
        _minEvictableIdleTimeMillis = 1800000L;
        _testWhileIdle = false;
    }

    public static void configureFromProperties(GenericKeyedObjectPool.Config config, Properties props, Properties defaults, String propertyPrefix) {
        ObjectPoolConfig reader = readConfiguration(props, defaults, propertyPrefix);
        reader.copyToConfig(config);
    }

    public static void configureFromProperties(GenericObjectPool.Config config, Properties props, Properties defaults, String propertyPrefix) {
        ObjectPoolConfig reader = readConfiguration(props, defaults, propertyPrefix);
        reader.copyToConfig(config);
    }

    /**
     * Every reader gets the current field value as its fallback, so a missing or unreadable key
     * leaves the earlier value in place; the layering depends on this.
     */
    private void readFromProperties(Properties props, String propertyPrefix) {
        _maxActive = getInt(props, propertyPrefix + MAX_ACTIVE_PARAM, _maxActive);
        _whenExhaustedAction = getWhenExhausted(props, propertyPrefix, _whenExhaustedAction);
        _maxWait = getLong(props, propertyPrefix + MAX_WAIT_PARAM, _maxWait);
        _maxIdle = getInt(props, propertyPrefix + MAX_IDLE_PARAM, _maxIdle);
        _testOnBorrow = getBoolean(props, propertyPrefix + TEST_ON_BORROW_PARAM, _testOnBorrow);
        _testOnReturn = getBoolean(props, propertyPrefix + ObjectPoolConfig.TEST_ON_RETURN_PARAM, _testOnReturn);
        _timeBetweenEvictionRunsMillis = getLong(props, propertyPrefix + ObjectPoolConfig.TIME_BEWTEEN_EVICTION_RUNS_MILLIS_PARAM, _timeBetweenEvictionRunsMillis);
        _numTestsPerEvictionRun = getInt(props, propertyPrefix + ObjectPoolConfig.NUM_TESTS_PER_EVICTION_RUN_PARAM, _numTestsPerEvictionRun);
        _minEvictableIdleTimeMillis = getLong(props, propertyPrefix + ObjectPoolConfig.MIN_EVICTABLE_IDLE_TIME_MILLIS_PARAM, _minEvictableIdleTimeMillis);
        _testWhileIdle = getBoolean(props, propertyPrefix + ObjectPoolConfig.TEST_WHILE_IDLE_PARAM, _testWhileIdle);
    }

    /**
     * The two Config classes share field names but not a type, so this copy exists twice; a
     * setting added to one overload must also be added to the other.
     */
    private void copyToConfig(GenericObjectPool.Config config) {
        config.maxActive = _maxActive;
        config.whenExhaustedAction = _whenExhaustedAction;
        config.maxWait = _maxWait;
        config.maxIdle = _maxIdle;
        config.testOnBorrow = _testOnBorrow;
        config.testOnReturn = _testOnReturn;
        config.timeBetweenEvictionRunsMillis = _timeBetweenEvictionRunsMillis;
        config.numTestsPerEvictionRun = _numTestsPerEvictionRun;
        config.minEvictableIdleTimeMillis = _minEvictableIdleTimeMillis;
        config.testWhileIdle = _testWhileIdle;
    }

    private void copyToConfig(GenericKeyedObjectPool.Config config) {
        config.maxActive = _maxActive;
        config.whenExhaustedAction = _whenExhaustedAction;
        config.maxWait = _maxWait;
        config.maxIdle = _maxIdle;
        config.testOnBorrow = _testOnBorrow;
        config.testOnReturn = _testOnReturn;
        config.timeBetweenEvictionRunsMillis = _timeBetweenEvictionRunsMillis;
        config.numTestsPerEvictionRun = _numTestsPerEvictionRun;
        config.minEvictableIdleTimeMillis = _minEvictableIdleTimeMillis;
        config.testWhileIdle = _testWhileIdle;
    }

    /**
     * Defaults are read before props, so props wins. Example: defaults maxActive=20 and props
     * maxActive=50 give 50; if props lacks the key the result is 20; if both lack it the result is
     * 8.
     */
    private static ObjectPoolConfig readConfiguration(Properties props, Properties defaults, String propertyPrefix) {
        ObjectPoolConfig config = new ObjectPoolConfig();
        if (defaults != null) {
            config.readFromProperties(defaults, propertyPrefix);
        }
        config.readFromProperties(props, propertyPrefix);
        return config;
    }

    /**
     * A value other than grow, fail or block, such as "wait", keeps the current action instead of
     * raising an error. The byte codes returned are always the GenericObjectPool constants, even
     * for a keyed config.
     */
    private static byte getWhenExhausted(Properties props, String propertyPrefix, byte defaultValue) {
        String action = props.getProperty(propertyPrefix + WHEN_EXHAUSTED_PARAM);

        if (action == null) {
            return defaultValue;
        }
        if (action.equalsIgnoreCase(GROW)) {
            return GenericObjectPool.WHEN_EXHAUSTED_GROW;
        } else if (action.equalsIgnoreCase(FAIL)) {
            return GenericObjectPool.WHEN_EXHAUSTED_FAIL;
        } else if (action.equalsIgnoreCase(BLOCK)) {
            return GenericObjectPool.WHEN_EXHAUSTED_BLOCK;
        } else {
            return defaultValue;
        }
    }

    /**
     * Integer.parseInt(null) also throws NumberFormatException, so a missing key and unparseable
     * text such as " 10" or "ten" both fall back to the default.
     */
    private static int getInt(Properties props, String key, int defaultValue) {
        String val = props.getProperty(key);
        try {
            return Integer.parseInt(val);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }

    /**
     * Only a missing or empty value keeps the default. Boolean.valueOf is true only for "true" in
     * any case, so "yes" gives false rather than the default.
     */
    private static boolean getBoolean(Properties props, String key, boolean defaultValue) {
        String val = props.getProperty(key);

        if (val == null || val.length() == 0) {
            return defaultValue;
        } else {
            return Boolean.valueOf(val);
        }
    }

    /**
     * Same fallback as getInt, for long values; text such as "1e3" is not accepted and keeps the
     * default.
     */
    private static long getLong(Properties props, String key, long defaultValue) {
        String val = props.getProperty(key);
        try {
            return Long.parseLong(val);
        } catch (NumberFormatException nfe) {
            return defaultValue;
        }
    }
}
