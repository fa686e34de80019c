/*
 * Scopes archive counts to the latest datamodel version and to root infos archived since the start
 * of the most recent archive batch run. The constructor looks up that run once, so the window
 * stays fixed for the object's lifetime.
 */
package gw.api.archiving;

import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.batchprocessing.ProcessHistory;
import com.elnovio.pl.system.typelist.tl.BatchProcessType;

import gw.api.database.DBDateRange;
import gw.api.database.IQueryResult;
import gw.api.database.Query;
import gw.api.database.Relop;

import java.util.Date;

public class ArchiveCountSummarySinceLastRun extends ArchiveCountSummary {

  public ArchiveCountSummarySinceLastRun() {
    final UpgradeDatamodelInfo latest = UpgradeDatamodelInfoImpl.getLatest();
    _datamodelSummary = new ArchiveCountSummaryByDatamodelVersion(latest);

    // Has to run before the range is built, since the range reads _lastRunDate set here.
    queryForLastProcessHistory();

    // Open-ended range starting at the last run's start date; when no run exists that date is null
    // and the hook below leaves out the date restriction.
    _dateRange = new DBDateRange(_lastRunDate, null, false);
  }

  protected void queryForLastProcessHistory() {
    final Query<ProcessHistory> query = new Query<ProcessHistory>(ProcessHistory.TYPE.get());
    query.compare(ProcessHistory.PROCESSTYPE_PROP.get(), Relop.Equals, BatchProcessType.TC_ARCHIVE.get());

    // Newest start date first, so the first result is the latest archive run.
    final IQueryResult<ProcessHistory, ProcessHistory> results =
      query.select().orderByDescending(ProcessHistory.STARTDATE_PROP.get());

    final ProcessHistory lastProcessHistory = results.getFirstResult();
    if (lastProcessHistory != null) {
      _lastRunDate = lastProcessHistory.getStartDate();
      // Both fields keep their defaults, null and 0, when no archive run is recorded.
      _lastProcessId = lastProcessHistory.getId().getValue();
    }
  }

  protected void addFurtherRestrictionsToBaseQueryForRootInfos(final Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    _datamodelSummary.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    if (_lastRunDate != null) {
      query.compare(RootInfo.ARCHIVEDATE_DYNPROP.get(query.getEntityType()), _dateRange);
    }
  }

  public Date getLastRunDate() { return _lastRunDate; }

  public int getProcessId() {
    return _lastProcessId;
  }

  private final ArchiveCountSummaryByDatamodelVersion _datamodelSummary;
  private final DBDateRange _dateRange;
  private Date _lastRunDate;
  private int _lastProcessId;
}
