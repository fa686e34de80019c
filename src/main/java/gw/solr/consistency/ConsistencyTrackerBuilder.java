/*
 * Collects settings for a ConsistencyTracker through chained setters and builds one on demand.
 * Defaults are a 10000-entry cache whose entries expire after 5 minutes, with no reconstructor or
 * key generator set.
 */
package gw.solr.consistency;

import com.google.common.base.Preconditions;

import gw.internal.gosu.runtime.GosuRuntimeMethods;
import gw.lang.reflect.IType;
import gw.lang.reflect.gs.IGosuClassObject;
import gw.solr.utils.TimedLRUCache;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import manifold.internal.runtime.Bootstrap;

public final class ConsistencyTrackerBuilder implements IGosuClassObject {
    int _cacheSize = 10000;
    long _expireDuration = 5;
    TimeUnit _expireDurationUnits = TimeUnit.MINUTES;
    IReconstructor _reconstructor = null;
    IKeyGenerator _keyGenerator = null;

    static {
        Bootstrap.init();
    }

    public ConsistencyTrackerBuilder withReconstructor(IReconstructor reconstructor) {
        _reconstructor = reconstructor;
        return this;
    }

    public ConsistencyTrackerBuilder withKeyGenerator(IKeyGenerator keyGenerator){
      _keyGenerator = keyGenerator;
      return this;
    }



    public ConsistencyTrackerBuilder withCacheSize(int maxSize) {
        _cacheSize = maxSize;
        return this;
    }

    public ConsistencyTrackerBuilder withCacheTiming(long expireDuration, TimeUnit expireDurationUnits) {
        _expireDuration = expireDuration;
        _expireDurationUnits = expireDurationUnits;
        return this;
    }

    /**
     *
     * @return ConsistencyTracker object
     */
    public ConsistencyTracker build() {
        // A missing reconstructor fails here with NullPointerException carrying this message.
        Preconditions.checkNotNull(_reconstructor, "Reconstructor cannot be null for a consistency tracker");

        // The default is written back to the builder, so later builds reuse the same generator.
        if(_keyGenerator == null){
          _keyGenerator = new UrnKeyGenerator();
        }

        // Each build creates its own cache, so trackers from one builder share no entries.
        var consistencyCache = new TimedLRUCache<String, String>(_cacheSize, _expireDuration, _expireDurationUnits);
        // Converts the same timing to a Duration, e.g. 5 MINUTES becomes 300 seconds; toNanos
        // saturates at Long.MAX_VALUE instead of overflowing.
        var expireDuration = Duration.ofNanos(_expireDurationUnits.toNanos(_expireDuration));
        return new ConsistencyTracker(_reconstructor, _keyGenerator, consistencyCache, expireDuration);
    }

    public IType getIntrinsicType() {
        return GosuRuntimeMethods.getType(this);
    }
}
