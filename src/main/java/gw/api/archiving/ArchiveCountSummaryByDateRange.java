package gw.api.archiving;

import entity.RootInfo;

import gw.api.database.DBDateRange;
import gw.api.database.Query;
import gw.pl.util.ArgCheck;

import java.util.Date;

/**
 * Can be used to query archives within a data model version and a date range.
 * <p/>
 * {@link com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl}
 */
public class ArchiveCountSummaryByDateRange
    extends ArchiveCountSummary {

  private final ArchiveCountSummaryByDatamodelVersion _datamodelSummary;

  private Date _beginTime;
  private Date _endTime;

  public ArchiveCountSummaryByDateRange(ArchiveCountSummaryByDatamodelVersion datamodelSummary, Date beginTime, Date endTime) {
    ArgCheck.nonNull(datamodelSummary, "datamodelSummary");
    this._datamodelSummary = datamodelSummary;
    this._beginTime = beginTime;
    this._endTime = endTime;
  }

  @Override
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    _datamodelSummary.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    query.compare(RootInfo.ARCHIVEDATE_DYNPROP.get(query.getEntityType()), new DBDateRange(_beginTime, _endTime, false));
  }

  public Date getDescription() {
    return getBeginTime();
  }

  /**
   * Returns the beginning of the date range used to query within this {@link ArchiveCountSummaryByDateRange}
   */
  public Date getBeginTime() {
    return _beginTime;
  }

  /**
   * Can be used to set the beginning of the date range used to query within this {@link ArchiveCountSummaryByDateRange}.
   */
  public void setBeginTime(Date beginTime) {
    _beginTime = beginTime;
  }

  /**
   * Returns the end of the date range used to query within this {@link ArchiveCountSummaryByDateRange}
   */
  public Date getEndTime() {
    return _endTime;
  }

  /**
   * Can be used to set the end of the date range used to query within this {@link ArchiveCountSummaryByDateRange}.
   */
  public void setEndTime(Date endTime) {
    _endTime = endTime;
  }

  /**
   * Returns whether the begin time or the end time has been set, i.e. whether the query
   * has a date range to restrict on.
   */
  public boolean canQuery() {
    return _beginTime != null || _endTime != null;
  }
}
