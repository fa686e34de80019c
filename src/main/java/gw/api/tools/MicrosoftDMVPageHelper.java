package gw.api.tools;

import com.google.common.annotations.VisibleForTesting;
import com.elnovio.pl.system.database.DBType;
import com.elnovio.pl.system.database.DatabaseDependencies;
import com.elnovio.pl.system.database.dmv.DMVReportParams;
import com.elnovio.pl.system.database.support.MicrosoftCatalogSupport;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.exception.AlreadyRunningException;

import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import typekey.BatchProcessType;

/**
 * Helper class for the Microsoft Dynamic Management View Report information functionality.
 */
public class MicrosoftDMVPageHelper extends PerfReportHelper {
  private boolean _includeDBStatistics;
  private boolean _fetchQueryStoreRows;
  /**
   * The defaults of -1 and -2 put begin after end, so submitBatch fails its ordering check until
   * both IDs are set by a selection or a setter.
   */
  private long _beginIntervalID = -1;
  private long _endIntervalID = -2;
  private QueryStoreRuntimeStatsIntervalRow _intervals[];
  private DMVReportParams _dmvReportParams;

  /**
   * Default constructor.  Loads the query store intervals and includes database statistics by default.
   */
  public MicrosoftDMVPageHelper() {
    super(BatchProcessType.TC_MSDMVREPORT);

    // Setting the flag to true runs reloadIntervals, so constructing this helper queries the
    // database for the interval list.
    setFetchQueryStoreRows(true);
    setIncludeDatabaseStatistics(true);
  }

  /**
   * Indicates whether or not the DMV report is supported on the currently configured DB
   *
   * @return true if the report is supported, false otherwise
   */
  public static boolean supportsDMV() {
    return DBType.getCurrentType().isSQLServer();
  }

  /**
   * Determines whether or not to download database statistics from SQL Server
   *
   * @return True if database statistics are included in the download.  False otherwise.
   */
  public boolean getIncludeDatabaseStatistics() {
    return _includeDBStatistics;
  }

  public void setIncludeDatabaseStatistics(boolean includeStats) {
    _includeDBStatistics = includeStats;
  }

  public boolean isFetchQueryStoreRows() {
    return _fetchQueryStoreRows;
  }

  public void setFetchQueryStoreRows(final boolean fetchQueryStoreRows) {
    // Intervals are reloaded before the flag changes, so a failed load leaves the previous flag
    // value. Turning the flag off keeps the already loaded array.
    if (fetchQueryStoreRows) {
      reloadIntervals();
    }

    _fetchQueryStoreRows = fetchQueryStoreRows;
  }

  public long getBeginIntervalID() {
    return _beginIntervalID;
  }

  public void setBeginIntervalID(final long beginIntervalID) {
    _beginIntervalID = beginIntervalID;
  }

  public long getEndIntervalID() {
    return _endIntervalID;
  }

  public void setEndIntervalID(final long endIntervalID) {
    _endIntervalID = endIntervalID;
  }

  /**
   * Streams the contents of the DMV report to the client computer.
   */
  @Override
  public void downloadPerfReport(String processPublicID) throws IOException {
    this.downloadPerfReport(processPublicID, "DMVReport.zip");
  }

  /**
   * Downloads the error messages generated during DMV report generation.  This is only useful for
   * failed batch processes.
   */
  @Override
  public void downloadErrorMessages(String processPublicID) throws IOException {
    this.downloadErrorMessages(processPublicID, "DMVErrorMessages.txt");
  }

  public DMVReportParams getDmvReportParams() {
    return _dmvReportParams;
  }

  /**
   * Submits the batch process.
   *
   * @return The UniqueID of the new BatchProcessInfo.
   */
  public ProcessID submitBatch() throws AlreadyRunningException {
    // The range is checked only when intervals are used. Otherwise the begin and end IDs are
    // ignored.
    if (_fetchQueryStoreRows) {
      final Set<Long> intervalIDs = Arrays.stream(_intervals)
              .map(QueryStoreRuntimeStatsIntervalRow::getID)
              .collect(Collectors.toSet());

      // Order is checked before membership, so the default -1/-2 pair reports an ordering error,
      // not an unknown ID.
      if (_beginIntervalID > _endIntervalID) {
        throw new IllegalStateException("Begin interval ID must be <= end intervalID: " + _beginIntervalID +
                " is greater than " + _endIntervalID);
      }

      if (!intervalIDs.contains(_beginIntervalID)) {
        throw new IllegalStateException("Unknown interval ID: " + _beginIntervalID);
      }

      if (!intervalIDs.contains(_endIntervalID)) {
        throw new IllegalStateException("Unknown interval ID: " + _endIntervalID);
      }

      _dmvReportParams = new DMVReportParams(_includeDBStatistics, _beginIntervalID, _endIntervalID);
    } else {
      _dmvReportParams = new DMVReportParams(_includeDBStatistics, false);
    }

    // The running flag is set only after the batch starts. An AlreadyRunningException leaves it
    // unchanged.
    ProcessID processID = startBatchProcess(_dmvReportParams);

    setBatchStartRunning();
    return processID;
  }

  @VisibleForTesting
  ProcessID startBatchProcess(final DMVReportParams dmvReportParams) throws AlreadyRunningException {
    return PLDependencies.getBatchProcessManager().startBatchProcess(BatchProcessType.TC_MSDMVREPORT,
            new Serializable[]{dmvReportParams});
  }

  /**
   * Determines whether or not the download is ready to generate and stream to the
   * client computer.
   */
  public boolean isReadyToDownload() {
    if (!_fetchQueryStoreRows) {
      return true;
    }

    if (_intervals == null) {
      return false;
    }

    int numSelected = 0;

    for (QueryStoreRuntimeStatsIntervalRow intervalRow : _intervals) {
      if (intervalRow.isSelected()) {
        numSelected++;

        // The first selected row becomes the end and the second becomes the begin. For example,
        // selected rows with IDs 9 then 4 give end 9 and begin 4.
        if (numSelected == 1) {
          _endIntervalID = intervalRow.getID();
        } else {
          _beginIntervalID = intervalRow.getID();
        }

        // A third selection has already overwritten the begin ID before the break. The method then
        // returns false, but the overwritten ID remains.
        if (numSelected > 2) {
          break;
        }
      }
    }

    // A single selection becomes a one-interval range with begin equal to end.
    if (numSelected == 1) {
      _beginIntervalID = _endIntervalID;
    } else if (numSelected != 2) {
      return false;
    }

    clearMessagesOnScreen();

    return true;
  }

  @VisibleForTesting
  void clearMessagesOnScreen() {
    PLDependencies.getNavigator().getTopLocation().getWebMessageContext().clearMessages();
  }

  @VisibleForTesting
  QueryStoreRuntimeStatsIntervalRow[] loadIntervals() {
    // The cast assumes the SQL Server catalog support, which matches supportsDMV.
    return ((MicrosoftCatalogSupport) DatabaseDependencies.getDatabase().getDBCatalogSupport())
            .getQueryStoreRuntimeStatsIntervalInfos(null)
            .stream()
            .map(interval -> new QueryStoreRuntimeStatsIntervalRow(interval.getID(), interval.getStartIntervalTime(),
                    interval.getEndIntervalTime()))
            .toArray(QueryStoreRuntimeStatsIntervalRow[]::new);
  }

  public void reloadIntervals() {
    _intervals = loadIntervals();
  }

  public QueryStoreRuntimeStatsIntervalRow[] getQueryStoreRuntimeStatsIntervalInfos() {
    return _intervals;
  }
}
