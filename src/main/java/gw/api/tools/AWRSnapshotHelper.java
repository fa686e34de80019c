package gw.api.tools;

import com.elnovio.pl.system.database.DatabaseDependencies;

import gw.api.database.DatabaseSnapshotInfo;

import java.util.Date;

/**
 * Use to access and retrieve AWR snapshot information related to a database profile.
 */
public class AWRSnapshotHelper
{
  public static final String AWR_SNAPSHOT_RANGE_PROFILER_PROPERTY = "AWR snapshot range";

  /**
   * Filled once in the constructor, so later snapshots are not seen; create a new helper to
   * refresh. May be null, which hasSnapshots reports.
   */
  DatabaseSnapshotInfo[] _availableSnapshots;

  public AWRSnapshotHelper()
  {
    _availableSnapshots = DatabaseDependencies.getDatabase().getDBSupport().getAWRSupport().getAvailableSnapshots();
  }

  /**
   * Returns true if there are snapshots available.
   * @return true if there are snapshots.
   */
  public boolean hasSnapshots()
  {
    // Only null counts as no snapshots; an empty array still returns true.
    return _availableSnapshots != null;

  }

  /**
   * Returns the snapshot range for the supplied period, marked by the start and end time.
   * The range is represented as a string in the format Integer-Integer which specifies the ids of the first and last snapshot for that period.
   *
   * @param startTime the start time of the period, may be null.
   * @param endTime the end time of the period, may be null.
   * @return a string in the format Integer-Integer representing the first and last snapshot ids for the period.  Either snapshot may be blank.
   */
    public String getAWRSnapshotRange(Date startTime, Date endTime)
    {
      SnapshotRange snapshotRange = getSnapshotRangeForPeriod(startTime, endTime);
      // A missing id becomes empty text: start 12 with no end gives "12-", and neither id gives
      // "-".
      return "" + (snapshotRange.getStartSnapshotId() == null ? "" : snapshotRange.getStartSnapshotId()) + '-' +
          (snapshotRange.getEndSnapshotId() == null ? "" : snapshotRange.getEndSnapshotId());
    }

  /**
   * Returns a SnapshotRange object for the supplied period marked by the start time and end time.
   * The start or end id of the range is null if the corresponding time is null or no suitable
   * snapshot exists for it.
   * @param startTime the start of the period, may be null.
   * @param endTime the end of the period, may be null.
   * @return a SnapshotRange object for the period requested.
   */
  public SnapshotRange getSnapshotRangeForPeriod(Date startTime, Date endTime)
  {
    DatabaseSnapshotInfo snapshotBeforeStart = null;
    DatabaseSnapshotInfo snapshotAfterStart = null;
    DatabaseSnapshotInfo snapshotBeforeEnd = null;
    DatabaseSnapshotInfo snapshotAfterEnd = null;
    // With both times null there is no scan, and both ids stay null.
    if (startTime != null || endTime != null)
    {
      // Walk the snapshot list from the last entry to the first.
      for (int i = _availableSnapshots.length - 1; i >= 0; i--)
      {
        // Because the walk runs backward, each "before" variable is overwritten and ends at the
        // lowest-index match, while each "after" variable keeps its first hit, the highest-index
        // match.
        DatabaseSnapshotInfo snapshotInfo = _availableSnapshots[i];
        Date snapTime = snapshotInfo.getSnapTime();
        if (startTime != null)
        {
          // A snapshot taken exactly at startTime is neither before nor after it and is skipped;
          // the same holds for endTime.
          if (snapTime.before(startTime))
          {
            snapshotBeforeStart = snapshotInfo;
          }
          if (snapshotAfterStart == null && snapTime.after(startTime))
          {
            snapshotAfterStart = snapshotInfo;
          }
        }
        if (endTime != null)
        {
          if (snapTime.before(endTime))
          {
            snapshotBeforeEnd = snapshotInfo;
          }
          if (snapshotAfterEnd == null && snapTime.after(endTime))
          {
            snapshotAfterEnd = snapshotInfo;
          }
        }
      }
    }

    // Consider all cases for finding the first matching range.
    Integer startSnapId = null;
    // snapshotBeforeStart is set only when startTime is non-null, so after(startTime) never
    // receives null. The same pairing guards the startTime and endTime uses below.
    if (snapshotBeforeStart != null &&
        (snapshotAfterStart == null ||
        snapshotAfterStart.getStartupTime().equals(snapshotBeforeStart.getStartupTime()) ||
        snapshotAfterStart.getStartupTime().after(startTime)))
    {
      // A snapshot follows our start time, but it must follow the same server startup instance as the snapshot we consider as the start of the range.
      startSnapId = snapshotBeforeStart.getId();
    }
    if (startSnapId == null && snapshotAfterStart != null && snapshotAfterStart.getStartupTime().before(startTime) &&
    (endTime == null || snapshotAfterStart.getSnapTime().before(endTime)))
    {
      // Use the snapshot following the start time, but make certain it is a prior snapshot to the end time, if specified.
      startSnapId = snapshotAfterStart.getId();
    }
    Integer endSnapId = null;
    // The snapshot after endTime is preferred, but only if its startup time precedes endTime.
    if (snapshotAfterEnd != null && snapshotAfterEnd.getStartupTime().before(endTime))
    {
      endSnapId = snapshotAfterEnd.getId();
    }
    // Falls back to the snapshot before endTime. When a start time is given, that snapshot must
    // lie after it.
    if (endSnapId == null && snapshotBeforeEnd != null && (startTime == null || snapshotBeforeEnd.getSnapTime().after(startTime)))
    {
      endSnapId = snapshotBeforeEnd.getId();
    }
    return new SnapshotRange(startSnapId, endSnapId);
  }

  /**
   * A non-static inner class, so each range is tied to a helper instance. The package-private
   * constructor keeps creation inside this package.
   */
  public class SnapshotRange
  {
    private Integer _startSnapshotId;
    private Integer _endSnapshotId;

    SnapshotRange(Integer startSnapshotId, Integer endSnapshotId) {
      _startSnapshotId = startSnapshotId;
      _endSnapshotId = endSnapshotId;
    }

    public Integer getStartSnapshotId()
    {
      return _startSnapshotId;
    }

    public Integer getEndSnapshotId()
    {
      return _endSnapshotId;
    }
  }
}
