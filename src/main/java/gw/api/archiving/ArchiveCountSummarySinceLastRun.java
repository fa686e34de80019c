package gw.api.archiving;

import com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl;
import com.elnovio.pl.system.dependency.PLDependencies;

import entity.ProcessHistory;
import entity.RootInfo;
import entity.UpgradeDatamodelInfo;

import gw.api.database.DBDateRange;
import gw.api.database.IQueryResult;
import gw.api.database.Queries;
import gw.api.database.Query;
import gw.api.database.Relop;

import java.util.Date;

/**
 * Can be used to query archives within the latest data model version
 * and with an archive date since the last batch process run.
 * <p/>
 * {@link com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl}
 */
public class ArchiveCountSummarySinceLastRun
    extends ArchiveCountSummary {

  private final ArchiveCountSummaryByDatamodelVersion _datamodelSummary;

  private final DBDateRange _dateRange;

  private Date _lastRunDate;

  private long _lastProcessId;

  public ArchiveCountSummarySinceLastRun() {
    UpgradeDatamodelInfo latest = UpgradeDatamodelInfoImpl.getLatest();
    _datamodelSummary = new ArchiveCountSummaryByDatamodelVersion(latest);
    queryForLastProcessHistory();
    _dateRange = new DBDateRange(_lastRunDate, null, false);
  }

  protected void queryForLastProcessHistory() {
    Query<ProcessHistory> query = Queries.createQuery(ProcessHistory.TYPE.get());
    query.compare(ProcessHistory.PROCESSTYPE_PROP.get(), Relop.Equals, PLDependencies.getDomainGraphSupport().getBatchProcessType());
    IQueryResult<ProcessHistory, ProcessHistory> results = query.select().orderByDescending(ProcessHistory.CREATIONDATE_PROP.get());
    ProcessHistory lastProcessHistory = results.getFirstResult();

    if (lastProcessHistory != null) {
      _lastRunDate = lastProcessHistory.getCreationDate();
      _lastProcessId = lastProcessHistory.getID().getValue();
    }
  }

  @Override
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    _datamodelSummary.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    if (_lastRunDate != null) {
      query.compare(RootInfo.ARCHIVEDATE_DYNPROP.get(query.getEntityType()), _dateRange);
    }
  }

  /**
   * Returns the date of the last batch process run
   */
  public Date getLastRunDate() {
    return _lastRunDate;
  }

  /**
   * Returns the process id of the last batch process run
   */
  public long getProcessId() {
    return _lastProcessId;
  }


}
