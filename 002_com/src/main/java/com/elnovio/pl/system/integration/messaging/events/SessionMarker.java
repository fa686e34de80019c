package com.elnovio.pl.system.integration.messaging.events;

import gw.lang.PublishInGosu;
import gw.pl.messaging.SessionTool;
import gw.pl.persistence.core.Bundle;
import entity.KeyableBean;

import java.util.HashMap;
import java.util.Map;

/**
 * This class implements a hashmap used in message followup rules to share
 * data between different rules in the ruleset.
 */
@PublishInGosu
public class SessionMarker implements SessionTool {
	
	/**
	 * The map is created on the first add. Until then every lookup returns null.
	 */
	private HashMap<Object, Object> _tempMap = null;
	private Bundle _bundle = null;

	private final Map<Object, Object> _sessionMap;
	
	/**
	 * Constructor for session marker.
	 */
	public SessionMarker(Bundle bundle, Map<Object, Object> sessionMap) {
		_bundle = bundle;
		_sessionMap = sessionMap;
	}
	
	/**
	 * Add a key and an object to the temp map of this session marker.
	 * The temp map is created lazily and lives as long as this session marker.
	 *
	 * @param key could be any Object (or null), and must be the same as retrieval key
	 * @param objValue  could be any Object (or null)
	 */
	@Override
	public void addToTempMap(Object key, Object objValue) {
		if (_tempMap == null) {
			_tempMap = new HashMap<Object, Object>();
		}
		_tempMap.put(key, objValue);
	}

	/**
	 * Get the data object associated with the given key. Beans are added to the
	 * bundle of this session marker before being returned.
	 * @param key could be any Object (or null)
	 * @return object stored in the 'tempMap' hashmap.
	 */
	@Override
	public Object getFromTempMap(Object key) {
        Object obj = _tempMap == null ? null : _tempMap.get(key);
        if (obj instanceof KeyableBean) {
            // Any bean read back from the map is attached to this marker's bundle before it is
            // returned, even if it was stored from elsewhere.
            _bundle.add((KeyableBean) obj);
        }
        return obj;
	}

	@Override
	public void addToSessionMap(Object key, Object objValue) {
		// This map is shared with the other markers of the same generation run, so their rules see
		// the write.
		_sessionMap.put(key, objValue);
	}
	
	@Override
	public Object getFromSessionMap(Object key) {
		return _sessionMap.get(key);
	}

}
