/*
 * Acts as an abstract per-user cache: subclasses supply how an entry is built and which
 * global-cache listener keeps entries current. This class stores entries by user key, expires them
 * by age and counts hits and misses. start must run before any lookup; it sets the timeout from
 * configuration and registers the listener, and stop undoes both and drops all entries. Reads and
 * changes of the map and counters synchronize on the map itself.
 */
package com.elnovio.pl.domain.community.impl;

import com.elnovio.GWLifecycleException;
import com.elnovio.commons.entity.Key;
import com.elnovio.pl.domain.community.GroupBase;
import com.elnovio.pl.domain.community.UserBase;
import com.elnovio.pl.system.cache.CacheChangeBatch;
import com.elnovio.pl.system.cache.GlobalCacheListener;
import com.elnovio.pl.system.cache2.CacheChange;
import com.elnovio.pl.system.dependency.ImInUrData;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.system.PLConfigParameters;
import gw.api.tools.CacheByUserStatistics;

import java.util.HashMap;
import java.util.Map;

/**
 * A simple per-user cache whose entries go stale after the global cache stale time.
 */
public abstract class CacheByUser implements ImInUrData {

	protected static class UserEntry {
		private Key _userId;
		/**
		 * Set by getOrCreateEntry when the entry is stored, not by the constructor.
		 */
		private long _createTime;

		public UserEntry( Key userId ) {
			_userId = userId;
		}

		public Key getUserId() {
			return _userId;
		}

		/**
		 * Loads the bean from the entity source on each call; the entry keeps only the key.
		 */
		public UserBase getUser() {
			return (UserBase) PLDependencies.getCommonDependencies().getEntitySource().loadBean(_userId);
		}
	}

	private Map _entriesByUserId = null;
	private long _cacheTimeoutMillis = 0;
	private GlobalCacheListener _listener = null;
	private int _hits;
	private int _misses;

	public void start() throws Exception {
		_entriesByUserId = new HashMap();
		// Converts minutes to milliseconds: a setting of 5 gives 5 * 60 * 1000 = 300000, and a
		// result of 0 or less stops startup with the exception below.
		_cacheTimeoutMillis = (PLConfigParameters.GlobalCacheStaleTimeMinutes.getValue()
				.intValue() * 60 * 1000);
		if ( _cacheTimeoutMillis <= 0 ) {
			throw new GWLifecycleException( "Bad cache timeout: " + (_cacheTimeoutMillis / 1000) );
		}
		// The listener is made once and kept across stop and start, so a restarted cache registers
		// the same object again.
		if (_listener == null) {
			_listener = createListener();
		}
		PLDependencies.getGlobalCache().addListener( _listener );
	}

	public void stop() throws Exception {
		if ( PLDependencies.getGlobalCache().isListener( _listener ) ) {
			PLDependencies.getGlobalCache().removeListener( _listener );
		}
		_entriesByUserId = null;
		_misses = 0;
		_hits = 0;
	}

	public CacheByUserStatistics getStatistics() {
		if ( _entriesByUserId != null ) {
			synchronized (_entriesByUserId) {
				return new CacheByUserStatistics(_entriesByUserId.size(), _hits, _misses);
			}
		}
		return CacheByUserStatistics.EMPTY;
	}

	protected abstract UserEntry createEntry( Key userId );
	protected abstract GlobalCacheListener createListener();

	protected UserEntry getOrCreateEntry( Key userId ) {
		ensureStarted();
		final long now = PLDependencies.getSystemClock().currentTimeMillis();
		long staleLimit = now - _cacheTimeoutMillis;

		synchronized (_entriesByUserId) {
			UserEntry result = (UserEntry) _entriesByUserId.get( userId );
			// An entry is stale once it reaches its age limit. With a 300000 ms timeout, an entry
			// created at 1000000 is rebuilt at now = 1300000, because its create time is not above
			// the stale limit of 1000000. createEntry runs while the map lock is held, so other
			// lookups wait for it.
			if ( result == null || result._createTime <= staleLimit ) {
				_misses++;
				result = createEntry( userId );
				result._createTime = now;
				_entriesByUserId.put( userId, result );
			} else {
				_hits++;
			}
			return result;
		}
	}

	protected void flushCacheEntriesForUsers( CacheChangeBatch batch ) {
		CacheChange[] userChanges = batch.getAllChangesFor( UserBase.TYPE.get() );
		synchronized (_entriesByUserId) {
			for ( int i = 0; i < userChanges.length; i++ ) {
				CacheChange userChange = userChanges[i];
				_entriesByUserId.remove( userChange.getVersionKey().getId() );
			}
		}
	}

	protected void flushEntireCache() {
		if ( _entriesByUserId != null ) {
			synchronized (_entriesByUserId) {
				_entriesByUserId.clear();
				_hits = _misses = 0;
			}
		}
	}

	private void ensureStarted() {
		if ( _entriesByUserId == null ) {
			throw new IllegalStateException( "Cannot use  cache of class " +
					getClass().getName() + " unless it has been started"
			);
		}
	}

	private void resetCacheStatistics() {
		synchronized (_entriesByUserId) {
			_hits = _misses = 0;
		}
	}

	protected class Listener implements GlobalCacheListener {
		public void cacheChanged( CacheChangeBatch batch ) {
			// This listener reacts only to group changes and drops every entry; flushing single
			// users is left to flushCacheEntriesForUsers.
			if ( batch.containsChangesFor( GroupBase.TYPE.get() ) ) {
				flushEntireCache();
			}
		}

		public void flushCaches() {
			flushEntireCache();
		}

		public void resetStatistics() {
			resetCacheStatistics();
		}
	}


}
