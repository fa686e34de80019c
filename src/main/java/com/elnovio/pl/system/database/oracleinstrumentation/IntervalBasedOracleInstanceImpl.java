package com.elnovio.pl.system.database.oracleinstrumentation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The instance description and snapshot IDs are fixed at construction. Only the interval times and
 * the query and limit lists change afterwards.
 */
public class IntervalBasedOracleInstanceImpl
  extends OracleInstanceImpl
  implements IntervalBasedOracleInstance
{
  /**
   * The begin snapshot ID of the interval covered by this object.
   */
  private int _beginSnapID;

  /**
   * The end snapshot ID of the interval covered by this object.
   */
  private int _endSnapID;
  
  // Instance information
  private String _hostName;
  /**
   * These are stored exactly as passed, without checks, and nothing in this class reassigns them.
   */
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
   * The queries that are missing from the AWR end snapshot.  This is informational.
   */
  private List<OracleQueryStub> _queriesMissingFromEndAWRSnapshot = new ArrayList<OracleQueryStub>();

  /**
   * The queries that are missing from the ASH end snapshot.  This is informational.
   */
  private List<OracleQueryStub> _queriesMissingFromEndASHSnapshot = new ArrayList<OracleQueryStub>();
  
  /**
   * The queries that are in the end AWR snapshot, but were not in the begin AWR snapshot.  This is informational.
   */
  private List<OracleQuery> _queriesNewToAWREndSnapshot = new ArrayList<OracleQuery>();

  /**
   * The queries that are in the end ASH snapshot, but were not in the begin ASH snapshot.  This is informational.
   */
  private List<OracleQuery> _queriesNewToASHEndSnapshot = new ArrayList<OracleQuery>();

  /**
   * The exceeded OracleIntervalResourceUsageLimits for this instance.
   */
  private List<OracleIntervalResourceUsageLimit> _oracleIntervalResourceUsageLimits = new ArrayList<OracleIntervalResourceUsageLimit>();

  /**
   * The memory component resize operations of this instance within the interval, in the order added.
   */
  private List<OracleIntervalResizeInfo> _oracleIntervalResizeInfos = new ArrayList<OracleIntervalResizeInfo>();
  
  /**
   * The begin time when the AWR report interval started
   */
  private Date _beginIntervalTime;
  
  /**
   * The end time when the AWR report interval ended
   */
  private Date _endIntervalTime;

  /**
   * The snapshot IDs are not checked, so nothing guarantees beginSnapID precedes endSnapID. Most
   * arguments share the String type, so a swapped argument still compiles.
   */
  public IntervalBasedOracleInstanceImpl( int instanceID, int instanceNumber, String instanceName, String hostname, String version, Date startupTime, String status, String parallel,
                                          Integer threadNumber, String archiver, String logSwitchWait, String logins, String shutdownPending, String databaseStatus, String instanceRole,
                                          String activeState, String blocked, int beginSnapID, int endSnapID )
  {
    // Only the ID, number and name go to the parent. Every other descriptive value is kept in this
    // class.
    super( instanceID, instanceNumber, instanceName );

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

    _beginSnapID = beginSnapID;
    _endSnapID = endSnapID;
  }

  @Override
  public int getBeginSnapID()
  {
    return _beginSnapID;
  }

  @Override
  public int getEndSnapID()
  {
    return _endSnapID;
  }

  @Override
  public void addQueryNewToAWREndSnapshot( OracleQuery query )
  {
    // The assert runs only when assertions are enabled. Otherwise a null is added to the list.
    assert ( query != null );
    _queriesNewToAWREndSnapshot.add( query );
  }

  @Override
  public void addQueryNewToASHEndSnapshot( OracleQuery query )
  {
    assert ( query != null );
    _queriesNewToASHEndSnapshot.add( query );
  }

  @Override
  public void setBeginIntervalTime( Date beginIntervalTime )
  {
    // Both interval times stay null until their setters are called.
    _beginIntervalTime = beginIntervalTime;
  }

  @Override
  public Date getBeginIntervalTime()
  {
    return _beginIntervalTime;
  }

  @Override
  public void setEndIntervalTime( Date endIntervalTime )
  {
    _endIntervalTime = endIntervalTime;
  }

  @Override
  public Date getEndIntervalTime()
  {
    return _endIntervalTime;
  }

  @Override
  public List<OracleQuery> getQueriesNewToAWREndSnapshot()
  {
    // Returns the live list, not a copy, so changes made by the caller show up in this instance.
    return _queriesNewToAWREndSnapshot;
  }

  @Override
  public List<OracleQuery> getQueriesNewToASHEndSnapshot()
  {
    return _queriesNewToASHEndSnapshot;
  }

  @Override
  public void addQueryMissingFromEndAWRSnapshot( OracleQueryStubImpl oracleQueryStub )
  {
    // The parameter is typed as the Impl class but stored in a list of OracleQueryStub.
    assert ( oracleQueryStub != null );
    _queriesMissingFromEndAWRSnapshot.add( oracleQueryStub );
  }

  @Override
  public void addQueryMissingFromEndASHSnapshot( OracleQueryStubImpl oracleQueryStub )
  {
    assert ( oracleQueryStub != null );
    _queriesMissingFromEndASHSnapshot.add( oracleQueryStub );
  }

  @Override
  public List<OracleQueryStub> getQueriesMissingFromAWREndSnapshot()
  {
    return _queriesMissingFromEndAWRSnapshot;
  }

  @Override
  public List<OracleQueryStub> getQueriesMissingFromASHEndSnapshot()
  {
    return _queriesMissingFromEndASHSnapshot;
  }

  @Override
  public void addOracleIntervalResourceUsageLimit( OracleIntervalResourceUsageLimit usage )
  {
    // Unlike the query adders, this one does not assert non-null.
    _oracleIntervalResourceUsageLimits.add( usage );
  }

  @Override
  public List<OracleIntervalResourceUsageLimit> getOracleIntervalResourceUsageLimits()
  {
    return _oracleIntervalResourceUsageLimits;
  }

  @Override
  public void addOracleIntervalResizeInfo( OracleIntervalResizeInfo resizeInfo )
  {
    _oracleIntervalResizeInfos.add( resizeInfo );
  }

  @Override
  public List<OracleIntervalResizeInfo> getOracleIntervalResizeInfo()
  {
    return _oracleIntervalResizeInfos;
  }

  @Override
  public String getHostName()
  {
    return _hostName;
  }

  @Override
  public String getVersion()
  {
    return _version;
  }

  @Override
  public Date getStartupTime()
  {
    return _startupTime;
  }

  @Override
  public String getStatus()
  {
    return _status;
  }

  @Override
  public String getParallel()
  {
    return _parallel;
  }

  @Override
  public Integer getThreadNumber()
  {
    return _threadNumber;
  }

  @Override
  public String getArchiver()
  {
    return _archiver;
  }

  @Override
  public String getLogSwitchWait()
  {
    return _logSwitchWait;
  }

  @Override
  public String getLogins()
  {
    return _logins;
  }

  @Override
  public String getShutdownPending()
  {
    return _shutdownPending;
  }

  @Override
  public String getDatabaseStatus()
  {
    return _databaseStatus;
  }

  @Override
  public String getInstanceRole()
  {
    return _instanceRole;
  }

  @Override
  public String getActiveState()
  {
    return _activeState;
  }

  @Override
  public String getBlocked()
  {
    return _blocked;
  }
}
