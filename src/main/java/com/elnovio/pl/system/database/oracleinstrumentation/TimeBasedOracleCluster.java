package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.Date;

/**
 * This represents an Oracle cluster that was instantiated based on ASH data.
 */
public interface TimeBasedOracleCluster extends OracleCluster {

    /**
     * Gets the begin time to use for filtering ASH data sources
     * @return The begin time
     */
    public Date getBeginTime();

    /**
     * Gets the end time to use for filtering ASH data sources
     * @return The end time
     */
    public Date getEndTime();

    /**
     * Loads row source plans from V$SQL for this cluster. It uses the same begin and end times
     * that filter the ASH data, so both sources cover one window.
     */
    public default void buildObjectsFromV$SQL() {
        final VDollarSQLHelper v$SQLHelper = new VDollarSQLHelper(this.getOurModule());
        v$SQLHelper.buildFullRowSourcePlansBasedOnLastActiveTime(getBeginTime(), getEndTime(), this);
    }

}
