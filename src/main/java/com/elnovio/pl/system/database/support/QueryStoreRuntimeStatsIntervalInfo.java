/*
 * Holds one query store runtime stats interval as an id with start and end times, and converts it
 * to the web service DTO. The Date references are stored and returned as given, so changes made to
 * them elsewhere show through here.
 */
package com.elnovio.pl.system.database.support;

import gw.api.webservice.systemTools.QueryStoreRuntimeStatsIntervalDTO;

import java.util.Date;

/**
 * A class to represent the information of a query store runtime stats interval.
 */
public class QueryStoreRuntimeStatsIntervalInfo  {
    private final long _id;
    private final Date _startIntervalTime;
    private final Date _endIntervalTime;

    public QueryStoreRuntimeStatsIntervalInfo(long id, Date startIntervalTime, Date endIntervalTime) {
        _id = id;
        _startIntervalTime = startIntervalTime;
        _endIntervalTime = endIntervalTime;
    }

    public long getID() {
        return _id;
    }

    public Date getStartIntervalTime() {
        return _startIntervalTime;
    }

    public Date getEndIntervalTime() {
        return _endIntervalTime;
    }

    @Override @SuppressWarnings({"UseOfObsoleteDateTimeApi"})
    public String toString() {
        return "QueryStoreRuntimeStatsIntervalInfo{" +
                "_id=" + _id +
                ", _startIntervalTime=" + _startIntervalTime +
                ", _endIntervalTime=" + _endIntervalTime +
                '}';
    }

    /**
     * Passes the same Date references on to the DTO.
     */
    public QueryStoreRuntimeStatsIntervalDTO toDTO() {
        return new QueryStoreRuntimeStatsIntervalDTO(_id, _startIntervalTime, _endIntervalTime);
    }
}
