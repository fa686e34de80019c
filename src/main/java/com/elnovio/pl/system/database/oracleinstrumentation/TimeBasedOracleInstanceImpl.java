package com.elnovio.pl.system.database.oracleinstrumentation;

import com.elnovio.pl.system.database.dbmsinstrumentation.DBMSCounters;

import java.util.Date;

/**
 * This represents an Oracle instance that was instantiated based on ASH data.
 */
public class TimeBasedOracleInstanceImpl extends OracleInstanceImpl implements TimeBasedOracleInstance {
    /**
     * Only the time range is final. The other fields are assigned only by the full constructor, so
     * after the two-argument constructor every descriptive getter returns null.
     */
    private final Date _beginTime;
    private final Date _endTime;
    private String _hostName;
    private String _version;
    private Date _startupTime;
    private String _status;
    private String _parallel;
    private Integer _threadNumber;
    private String _archiver;
    private String _logSwitchWait;
    private String _logins;
    private String _shutdownPending;
    private String _databaseStatus;
    private String _instanceRole;
    private String _activeState;
    private String _blocked;

    /**
     * A time based Oracle instance with the identifier and DBMS counter information set later
     * @param beginTime The beginning of the time range when this instance was active on this cluster
     * @param endTime The end of the time range when this instance was active on this cluster
     */
    public TimeBasedOracleInstanceImpl(final Date beginTime, final Date endTime) {
        super();
        _beginTime = beginTime;
        _endTime = endTime;
    }

    /**
     * A time based Oracle instance with the identifier and DBMS counter information set now
     * @param instanceID The instance ID of the instance
     * @param instanceNumber The instance number of the instance
     * @param instanceName The instance name of the instance
     * @param hostname The hostname where the instance was running
     * @param version The Oracle version of this instance
     * @param startupTime The time when the instance started
     * @param status The status of the instance
     * @param parallel YES if the instance is part of a parallel database, NO otherwise
     * @param threadNumber The thread number of the instance
     * @param archiver The status of the archiver process for this instance
     * @param logSwitchWait The LOG_SWITCH_WAIT parameter setting
     * @param logins The status of logins for this instance
     * @param shutdownPending YES if an instance is shutting down, NO otherwise
     * @param databaseStatus ACTIVE if the database is accessible by the instance, INSTANCE RECOVERY or SUSPENDED otherwise
     * @param instanceRole PRIMARY_INSTANCE if the database mounted by the instance is primary, SECONDARY_INSTANCE if the database is not the primary database
     * @param activeState NORMAL if the instance is up and running, QUIESCING if a SHUTDOWN is in progress, QUIESCED if the instance is quiesced
     * @param blocked YES if the instances is blocked by another, NO otherwise
     * @param beginTime The beginning of the time range when this instance was active on this cluster
     * @param endTime The end of the time range when this instance was active on this cluster
     */
    public TimeBasedOracleInstanceImpl(final int instanceID, final int instanceNumber, final String instanceName, final String hostname, final String version,
                                       final Date startupTime, final String status, final String parallel, final Integer threadNumber, final String archiver, final String logSwitchWait,
                                       final String logins, final String shutdownPending, final String databaseStatus, final String instanceRole, final String activeState,
                                       final String blocked, final Date beginTime, final Date endTime) {
        // The identifier values go to the superclass. Everything else, including the time range,
        // is kept in this class.
        super(instanceID, instanceNumber, instanceName);
        _hostName = hostname;
        _version = version;
        _startupTime = startupTime;
        _status = status;
        _parallel = parallel;
        _threadNumber = threadNumber;
        _archiver = archiver;
        _logSwitchWait = logSwitchWait;
        _logins = logins;
        _shutdownPending = shutdownPending;
        _databaseStatus = databaseStatus;
        _instanceRole = instanceRole;
        _activeState = activeState;
        _blocked = blocked;
        _beginTime = beginTime;
        _endTime = endTime;
    }

    @Override
    public void buildObjectsFromASH(final DBMSCounters initialDBMSCounters) {
        // The counters are stored on this instance before the ASH build starts, so they are
        // already set for the whole build.
        setInitialDBMSCounters(initialDBMSCounters);
        final ASHHelper ashHelper = new ASHHelper(getOurModule());
        // ASH rows are filtered by this instance's own begin and end times. Null times are passed
        // through unchanged.
        ashHelper.buildObjects(getBeginTime(), getEndTime(), this);
    }

    public Date getBeginTime() {
        return _beginTime;
    }

    public Date getEndTime() {
        return _endTime;
    }

    /**
     * These overrides return only what was given to the constructor; nothing is read from the
     * database here.
     */
    @Override
    public String getHostName() {
        return _hostName;
    }

    @Override
    public String getVersion() {
        return _version;
    }

    @Override
    public Date getStartupTime() {
        return _startupTime;
    }

    @Override
    public String getStatus() {
        return _status;
    }

    @Override
    public String getParallel() {
        return _parallel;
    }

    @Override
    public Integer getThreadNumber() {
        return _threadNumber;
    }

    @Override
    public String getArchiver() {
        return _archiver;
    }

    @Override
    public String getLogSwitchWait() {
        return _logSwitchWait;
    }

    @Override
    public String getLogins() {
        return _logins;
    }

    @Override
    public String getShutdownPending() {
        return _shutdownPending;
    }

    @Override
    public String getDatabaseStatus() {
        return _databaseStatus;
    }

    @Override
    public String getInstanceRole() {
        return _instanceRole;
    }

    @Override
    public String getActiveState() {
        return _activeState;
    }

    @Override
    public String getBlocked() {
        return _blocked;
    }
}
