/*
 * Holds one version trigger's settings: a name, three switches for counters and tracing, and an
 * optional update join hint body. Values are set only in the constructor and read through getters,
 * and toString joins them into one line.
 */
package com.elnovio.pl.system.database.schema;

public class VersionTriggerConfiguration
{
    private String _name;
    private boolean _recordCounters;
    private boolean _extendedQueryTracingEnabled;
    private boolean _queryOptimizerTracingEnabled;
    /**
     * Null means no hint was configured; getUpdateJoinHintBody then returns the caller's default.
     */
    private String _updateJoinHintBody;

    public VersionTriggerConfiguration(String name, boolean recordCounters,
                                       boolean extendedQueryTracingEnabled,
                                       boolean queryOptimizerTracingEnabled,
                                       String updatejoinhintbody)
    {
        _name = name;
        _recordCounters = recordCounters;
        _extendedQueryTracingEnabled = extendedQueryTracingEnabled;
        _queryOptimizerTracingEnabled = queryOptimizerTracingEnabled;
        _updateJoinHintBody = updatejoinhintbody;
    }

    public String getName()
    {
        return _name;
    }

    public boolean isRecordCounters()
    {
        return _recordCounters;
    }

    public boolean isExtendedQueryTracingEnabled()
    {
        return _extendedQueryTracingEnabled;
    }

    public boolean isQueryOptimizerTracingEnabled()
    {
        return _queryOptimizerTracingEnabled;
    }

    /**
     * The caller supplies the fallback, so a null body with the default "X" returns "X", while a
     * body that was set always wins.
     */
    public String getUpdateJoinHintBody(String defaultValue)
    {
        return _updateJoinHintBody != null ? _updateJoinHintBody : defaultValue;
    }

    /**
     * Passes null as the default, so an unset hint body prints as "null" at the end of the line.
     */
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("Name: ").append(getName()).append(", ");
        sb.append("Record counters: ").append(Boolean.toString(isRecordCounters())).append(", ");
        sb.append("Extended query tracing enabled: ").append(Boolean.toString(isExtendedQueryTracingEnabled())).append(", ");
        sb.append("Query optimizer tracing enabled: ").append(Boolean.toString(isQueryOptimizerTracingEnabled())).append(", ");
        sb.append("Update join hint body: ").append(getUpdateJoinHintBody(null));

        return sb.toString();
    }


}
