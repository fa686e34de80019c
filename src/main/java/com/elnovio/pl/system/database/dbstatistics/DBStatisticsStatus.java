/*
 * Tracks the progress of a database statistics run spread over several worker threads, and records
 * the finished run. Workers update their own ThreadStatus slot by thread index under the shared
 * read lock, while toString takes the exclusive write lock to read every slot as one consistent
 * snapshot. setNumThreads must come before any per-thread call, because the slot array starts
 * empty. At the end, persistStatisticsInfo writes one DatabaseUpdateStats row with a
 * TableUpdateStats child per table wrapper, plus their statement rows, and commits them together
 * in one bundle.
 */
package com.elnovio.pl.system.database.dbstatistics;

import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.commons.metadata.internal.properties2.MetadataProperties;
import com.elnovio.pl.system.bundle.EntityBundleImpl;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.internal.InternalMethods;

import entity.DatabaseUpdateStats;
import entity.TableUpdateStats;
import entity.TableUpdateStatsStatement;

import gw.pl.persistence.core.Bundle;

import typekey.TableUpdateStatsType;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 *  A holder for execution status of utility that computes database statistics.
 */
public class DBStatisticsStatus
{
  // The read lock is held while a single thread status is updated; the write lock
  // is held while all thread statuses are read together in toString().
  private final ReentrantReadWriteLock.ReadLock _readLock;
  private final ReentrantReadWriteLock.WriteLock _writeLock;

  private Date _startSynchIndexNamesTime;
  private Date _endSynchIndexNamesTime;
  private final Date _startTime;
  /**
   * Empty until setNumThreads runs, so the totals are 0 and toString lists no threads.
   */
  private ThreadStatus[] _threadStatuses = new ThreadStatus[0];

  private int _totalTables = 0;
  private int _totalCommands = 0;
  private String _updateStatisticsSQL;
  private String _description = "Update Statistics";
  private boolean _incremental = false;
  private int _incrementalThresholdPercent;
  private DBStatisticsTableWrapper[] _dbStatisticsTableWrapperList = new DBStatisticsTableWrapper[0];
  private boolean _initialized = false;

  public DBStatisticsStatus()
  {
    // The run's start time is fixed here when the object is built, and is later stored as the
    // persisted start time.
    _startTime = PLDependencies.getSystemClock().getDateTime();
    final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    _readLock = readWriteLock.readLock();
    _writeLock = readWriteLock.writeLock();
  }

  public void setStartSynchIndexNamesTime(final Date startSynchIndexNamesTime)
  {
    _startSynchIndexNamesTime = startSynchIndexNamesTime;
  }

  public void setEndSynchIndexNamesTime(final Date endSynchIndexNamesTime)
  {
    _endSynchIndexNamesTime = endSynchIndexNamesTime;
  }

  /**
   * Replaces every slot with a fresh ThreadStatus, which drops all earlier counts. Valid thread
   * numbers are then 0 to numThreads - 1, and a negative count throws NegativeArraySizeException.
   */
  public void setNumThreads(int numThreads)
  {
    _threadStatuses = new ThreadStatus[numThreads];
    for (int ctr = 0; ctr < _threadStatuses.length; ctr++)
    {
      _threadStatuses[ctr] = new ThreadStatus();
    }
  }

  public void setTotalTables(int totalTables)
  {
    _totalTables = totalTables;
  }

  /**
   * Sums the per-thread counters on each call and takes no lock itself; toString calls it while
   * holding the write lock.
   */
  public int getNumTablesProcessed()
  {
    int numTablesProcessed = 0;
    for (ThreadStatus threadStatus : _threadStatuses)
    {
      numTablesProcessed += threadStatus._numTablesProcessed;
    }
    return numTablesProcessed;
  }

  public void incrementNumTablesProcessed(int threadNumber)
  {
    try
    {
      // The read lock can be held by many workers at once, so per-thread updates do not block each
      // other, but they all wait while toString holds the write lock.
      _readLock.lock();
      _threadStatuses[threadNumber].incrementNumTablesProcessed();
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public void setTotalCommands(int totalCommands)
  {
    _totalCommands = totalCommands;
  }

  public int getNumCommandsProcessed()
  {
    int numCommandsProcessed = 0;
    for (ThreadStatus threadStatus : _threadStatuses)
    {
      numCommandsProcessed += threadStatus._numCommandsProcessed;
    }
    return numCommandsProcessed;
  }

  public void incrementNumCommandsProcessed(int threadNumber)
  {
    try
    {
      _readLock.lock();
      _threadStatuses[threadNumber].incrementNumCommandsProcessed();
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public int getNumCommandErrors()
  {
    int numCommandErrors = 0;
    for (ThreadStatus threadStatus : _threadStatuses)
    {
      numCommandErrors += threadStatus._numCommandErrors;
    }
    return numCommandErrors;
  }

  public void incrementNumCommandErrors(int threadNumber)
  {
    try
    {
      _readLock.lock();
      _threadStatuses[threadNumber].incrementNumCommandErrors();
    }
    finally
    {
      _readLock.unlock();
    }
  }

  /**
   * Counts a failed command of the given thread and keeps its error message as the thread's last
   * error.
   */
  public void incrementNumCommandErrors(int threadNumber, String errorMessage)
  {
    try
    {
      // Only the newest message is kept, because each error overwrites the previous one for that
      // thread.
      _readLock.lock();
      _threadStatuses[threadNumber].incrementNumCommandErrors();
      _threadStatuses[threadNumber]._lastCommandError = errorMessage;
    }
    finally
    {
      _readLock.unlock();
    }
  }

  /**
   * Set once the thread, table and command counts of the run are known.
   */
  public void setInitialized(boolean initialized)
  {
    _initialized = initialized;
  }

  public boolean isInitialized()
  {
    return _initialized;
  }

  public void setActive(int threadNumber, boolean active)
  {
    try
    {
      _readLock.lock();
      _threadStatuses[threadNumber].setActive(active);
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public void setCurrentCommand(int threadNumber, String command)
  {
    try
    {
      _readLock.lock();
      _threadStatuses[threadNumber].setCurrentCommand(command);
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public void clearCurrentCommand(int threadNumber)
  {
    try
    {
      _readLock.lock();
      _threadStatuses[threadNumber].clearCurrentCommand();
    }
    finally
    {
      _readLock.unlock();
    }
  }

  public void setDescription(String description)
  {
    _description = description;
  }

  public String getDescription()
  {
    return _description;
  }

  public void setIncremental(boolean incremental)
  {
    _incremental = incremental;
  }

  public boolean isIncremental()
  {
    return _incremental;
  }

  /**
   * Kept only so that persistStatisticsInfo can store it with the run.
   */
  public void setIncrementalThresholdPercent(int incrementalThresholdPercent)
  {
    _incrementalThresholdPercent = incrementalThresholdPercent;
  }

  public void setUpdateStatisticsSQL(String updateStatisticsSQL)
  {
    _updateStatisticsSQL = updateStatisticsSQL;
  }

  public void setDBStatisticsTableWrapperList(DBStatisticsTableWrapper[] dbStatisticsTableWrapperList)
  {
    _dbStatisticsTableWrapperList = dbStatisticsTableWrapperList;
  }

  /**
   * The end time is taken at the moment of persisting, and the thread count is the current slot
   * array length. Schema versions come from the metadata properties. Nothing is saved until the
   * single commit at the end, so the run row, its table rows and their statement rows are
   * committed together.
   */
  public void persistStatisticsInfo()
  {
    Bundle bundle = new EntityBundleImpl();
    DatabaseUpdateStats dbUpdateStats = new DatabaseUpdateStats(bundle);
    dbUpdateStats.setStartTime(_startTime);
    dbUpdateStats.setEndTime(PLDependencies.getSystemClock().getDateTime());
    dbUpdateStats.setNumThreads(_threadStatuses.length);
    MetadataProperties mdProps = MetadataDependencies.getMetadataProperties();
    dbUpdateStats.setDescription(_description);
    dbUpdateStats.setupdateStatisticsSQL(_updateStatisticsSQL);
    dbUpdateStats.setMajorSchemaVersion(mdProps.getApplicationMajorVersion());
    dbUpdateStats.setMinorSchemaVersion(mdProps.getApplicationMinorVersion());
    dbUpdateStats.setPlatformMajorSchemaVersion(mdProps.getPlatformMajorVersion());
    dbUpdateStats.setPlatformMinorSchemaVersion(mdProps.getPlatformMinorVersion());
    dbUpdateStats.setExtensionsSchemaVersion(mdProps.getExtensionsVersion());
    dbUpdateStats.setIncremental(_incremental);
    dbUpdateStats.setincrementalThresholdPercent(_incrementalThresholdPercent);
    // One TableUpdateStats row is added per wrapper; an empty wrapper list saves the run row
    // alone.
    for (DBStatisticsTableWrapper wrapper : _dbStatisticsTableWrapperList)
    {
      addOneTableUpdateStats(wrapper, dbUpdateStats, bundle);
    }
    bundle.commit();
  }

  private void addOneTableUpdateStats(DBStatisticsTableWrapper wrapper, DatabaseUpdateStats dbUpdateStats, Bundle bundle)
  {
    // Reloads the run row from the same bundle by its ID, so the link below uses the ID of the
    // bean the bundle holds.
    dbUpdateStats = (DatabaseUpdateStats)bundle.loadBean(dbUpdateStats.getID());
    TableUpdateStats tus = new TableUpdateStats(bundle);
    // The table row is tied to the run through the ID set on its internal view, not through an
    // object reference.
    InternalMethods.asTableUpdateStatsInternal(tus).setDatabaseUpdateStatsID(dbUpdateStats.getID());
    tus.setTableName(wrapper.getTableName());
    tus.setStartTime(wrapper.getStartTime());
    tus.setEndTime(wrapper.getEndTime());
    // Table statements are recorded under the table name; for histogram statements the map key
    // becomes the object name and the value the statement.
    for (String tableStatement : wrapper.getTableStatements())
    {
      addOneTableUpdateStatsStatement(wrapper.getTableName(), tableStatement, TableUpdateStatsType.TC_TABLE, tus, bundle);
    }
    for (Map.Entry<String, String> entry : wrapper.getHistogramStatements().entrySet())
    {
      addOneTableUpdateStatsStatement(entry.getKey(), entry.getValue(), TableUpdateStatsType.TC_HISTOGRAM, tus, bundle);
    }
  }

  /**
   * tablename is stored as the object name, so it holds a histogram key for that type.
   */
  private TableUpdateStatsStatement addOneTableUpdateStatsStatement(String tablename, String statement, TableUpdateStatsType statementType, TableUpdateStats tableUpdateStats, Bundle bundle)
  {
    TableUpdateStatsStatement tuss = new TableUpdateStatsStatement(bundle);
    // Unlike the table row, the statement row links to its parent by object reference, within the
    // same uncommitted bundle.
    tuss.setTableUpdateStats(tableUpdateStats);
    tuss.setUpdateStatsType(statementType);
    tuss.setObjectName(tablename);
    tuss.setUpdateStatsStatement(statement);
    return tuss;
  }

  /**
   *  Reads statistics information from the threadStatus objects and returns a
   *   formatted string which contains all of that data.
   * @return Execution status.
   */
  @Override
  public String toString()
  {
    try
    {
      final StringBuilder totals = new StringBuilder();
      // Acquiring the write lock waits until every in-flight per-thread update has released its
      // read lock, and it holds off new ones until the text is built.
      _writeLock.lock();
      totals.append("Start time: ")
            .append(_startTime)
            .append(", Number of threads: ")
            .append(_threadStatuses.length)
            .append(", total number of tables: ")
            .append(_totalTables)
            .append(", number of tables processed: ")
            .append(getNumTablesProcessed())
            .append(", total number of commands: ")
            .append(_totalCommands)
            .append(", number of commands processed: ")
            .append(getNumCommandsProcessed())
            .append(", number of command errors: ")
            .append(getNumCommandErrors());
      // The index name sync is reported only when a start was recorded, and its duration only when
      // an end was also recorded. The duration is whole seconds with the fraction dropped: 90500
      // ms gives 90.
      if (_startSynchIndexNamesTime != null)
      {
        totals.append("\nIndex name synch started at: ").append(_startSynchIndexNamesTime);
        if (_endSynchIndexNamesTime != null)
        {
          totals.append(", ended at: ")
                .append(_endSynchIndexNamesTime)
                .append(", duration: ")
                .append((_endSynchIndexNamesTime.getTime() - _startSynchIndexNamesTime.getTime()) / 1000)
                .append(" seconds");
        }
      }
      // Each thread's text is appended straight after the previous text, with no separator added
      // here.
      for (ThreadStatus threadStatus : _threadStatuses)
      {
        threadStatus.appendStatus(totals);
      }
      return totals.toString();
    }
    finally
    {
      _writeLock.unlock();
    }
  }

  /**
   * Counters and timestamps for one worker, with no synchronization of its own; every change goes
   * through the outer class's read-locked methods.
   */
  private static class ThreadStatus
  {
    private int _numTablesProcessed = 0;
    private int _numCommandsProcessed = 0;
    private int _numCommandErrors;
    private boolean _active;
    private Date _startTime;
    private Date _endTime;
    private Date _startCommandTime;
    private String _command;
    private String _lastCommandError;

    public void incrementNumTablesProcessed()
    {
      _numTablesProcessed++;
    }

    public void incrementNumCommandsProcessed()
    {
      _numCommandsProcessed++;
    }

    public void incrementNumCommandErrors()
    {
      _numCommandErrors++;
    }

    /**
     * Going active stamps the start time, and going inactive stamps the end time; the other stamp
     * keeps its earlier value.
     */
    public void setActive(boolean active)
    {
      _active = active;
      if (active)
      {
        _startTime = PLDependencies.getSystemClock().getDateTime();
      }
      else
      {
        _endTime = PLDependencies.getSystemClock().getDateTime();
      }
    }

    /**
     * Records when the command began, so the status text can show how long the current command has
     * been running.
     */
    public void setCurrentCommand(String command)
    {
      _startCommandTime = PLDependencies.getSystemClock().getDateTime();
      _command = command;
    }

    /**
     * Clearing both fields removes the current-command part from appendStatus.
     */
    public void clearCurrentCommand()
    {
      _startCommandTime = null;
      _command = null;
    }

    public void appendStatus(StringBuilder stringBuilder)
    {
      stringBuilder.append("Active: ")
                   .append(_active)
                   .append(", number of tables processed: ")
                   .append(_numTablesProcessed)
                   .append(", number of commands processed: ")
                   .append(_numCommandsProcessed)
                   .append(", number of command errors: ")
                   .append(_numCommandErrors);
      // Times appear only once the thread has been started, and the duration only once it has also
      // ended, truncated to whole seconds as for the index sync.
      if (_startTime != null)
      {
        stringBuilder.append(",\n\t start time: ").append(_startTime);
        if (_endTime != null)
        {
          stringBuilder.append(", end time: ")
                       .append(_endTime)
                       .append(", duration: ")
                       .append((_endTime.getTime() - _startTime.getTime()) / 1000)
                       .append(" seconds");
        }
      }
      // Shown only while a command is set, that is, between setCurrentCommand and
      // clearCurrentCommand.
      if (_startCommandTime != null)
      {
        stringBuilder.append(",\n\t start command time: ")
                     .append(_startCommandTime)
                     .append(", current command: ")
                     .append(_command);
      }
    }
  }
}
