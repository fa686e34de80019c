/*
 * Keeps an in-memory map from parameter name to ScriptParameter bean, filled by querying every
 * ScriptParameter row. init builds the one instance and registers it with PLDependencies, where
 * callers find it. Each lookup asks the superclass for its current state object. createCacheState
 * supplies a new state that reruns the full query, and the superclass is given a refresh interval
 * taken from configuration.
 */
package com.elnovio.pl.system.gosu.entity.impl;

import com.elnovio.pl.system.cache.RarelyChangingBeanDataCache;
import com.elnovio.pl.system.database.impl.QueryImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.gosu.entity.ScriptParameter;
import com.elnovio.pl.system.gosu.entity.ScriptParameterCache;

import gw.api.database.IQueryBeanResult;
import gw.api.system.PLConfigParameters;

import java.util.HashMap;
import java.util.Iterator;

public class ScriptParameterCacheImpl extends RarelyChangingBeanDataCache implements ScriptParameterCache
{
    private static ScriptParameterCacheImpl _instance = null;

    public static void init()
    {
        // Later calls reuse the existing instance but still re-register it below.
        if ( _instance == null )
            _instance = new ScriptParameterCacheImpl();
        PLDependencies.setScriptParameterCache(_instance);
    }

    private ScriptParameterCacheImpl()
    {
        super( ScriptParameter.TYPE, PLConfigParameters.ScriptParametersRefreshIntervalSecs );
    }

    public ScriptParameter getScriptParameterByName( String scriptParameterName )
    {
        ScriptParameterCacheState  state = (ScriptParameterCacheState) getCacheState();
        // Yields null for an unknown name, since keys match exactly as HashMap keys.
        return state._cachedScriptParameters.get( scriptParameterName );
    }

    protected Object createCacheState() throws Exception
    {
        return new ScriptParameterCacheState();
    }

    private class ScriptParameterCacheState
    {
        private HashMap<String, ScriptParameter> _cachedScriptParameters;

        private ScriptParameterCacheState()
        {
            QueryImpl query = new QueryImpl(ScriptParameter.TYPE.get());
            IQueryBeanResult processor = (IQueryBeanResult) query.getProcessor();

            Iterator iterator = processor.iterator();
            _cachedScriptParameters = new HashMap<>();

            while (iterator.hasNext())
            {
                ScriptParameter scriptParameter = (ScriptParameter) iterator.next();
                // Rows that share a name collide here, and whichever one the iterator returns last
                // wins.
                _cachedScriptParameters.put( scriptParameter.getParameterName(), scriptParameter );
            }
        }
    }
}
