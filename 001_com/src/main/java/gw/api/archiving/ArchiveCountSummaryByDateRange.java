/*
 * Narrows a datamodel-version summary to root infos whose archive date falls between a begin and
 * an end time. The times can be changed after construction and apply to every query built
 * afterwards.
 */
package gw.api.archiving;

import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.util.ArgCheck;

import gw.api.database.DBDateRange;
import gw.api.database.Query;

import java.util.Date;

public class ArchiveCountSummaryByDateRange extends ArchiveCountSummary {

  public ArchiveCountSummaryByDateRange(final ArchiveCountSummaryByDatamodelVersion datamodelSummary,
                                        final Date beginTime, final Date endTime) {
    ArgCheck.nonNull(datamodelSummary, "datamodelSummary");
    _datamodelSummary = datamodelSummary;
    _beginTime = beginTime;
    _endTime = endTime;
  }

  /**
   * Applies the version scope through the wrapped summary's hook, then the date range; the range
   * is built on each call, so setter changes reach later queries.
   */
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(final Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    _datamodelSummary.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    query.compare(RootInfo.ARCHIVEDATE_DYNPROP.get(query.getEntityType()),
                  new DBDateRange(_beginTime, _endTime, false));
  }

  /*
   Bean
   */

  public Date getDescription() { return getBeginTime(); }

  public Date getBeginTime() {
    return _beginTime;
  }

  public void setBeginTime(Date beginTime) {
    _beginTime = beginTime;
  }

  public Date getEndTime() {
    return _endTime;
  }

  public void setEndTime(Date endTime) {
    _endTime = endTime;
  }

  /**
   * Returns false only when both ends are null.
   */
  public boolean canQuery() {
    // You need at least one end of the range, otherwise a query for the base class suffices.
    return (_beginTime != null) || (_endTime != null);
  }

  private final ArchiveCountSummaryByDatamodelVersion _datamodelSummary;
  private Date _beginTime;
  private Date _endTime;
}
