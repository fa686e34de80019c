/*
 * Scopes archive counts to root infos whose archive schema info equals one datamodel version, and
 * reports the earliest and latest archive dates in that scope plus the days between them. Each
 * date method runs its own aggregate query over the scoped base query, and getDateRange calls
 * both.
 */
package gw.api.archiving;

import com.elnovio.commons.entity.type2.IColumnPropInfoInternal;
import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.domain.archiving.UpgradeDatamodelInfo;
import com.elnovio.pl.domain.extract.RootInfo;
import com.elnovio.pl.system.util.DateTimeUtil;
import com.elnovio.util.ArgCheck;

import gw.api.database.DBFunction;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.database.Relop;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ArchiveCountSummaryByDatamodelVersion extends ArchiveCountSummary {

  /**
   * A null version is rejected here, so the restriction below always has a value to compare.
   */
  public ArchiveCountSummaryByDatamodelVersion(UpgradeDatamodelInfo upgradeDatamodelInfo) {
    ArgCheck.nonNull(upgradeDatamodelInfo, "upgradeDatamodelInfo");
    _upgradeDatamodelInfo = upgradeDatamodelInfo;
  }

  protected void addFurtherRestrictionsToBaseQueryForRootInfos(final Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    query.compare(RootInfo.ARCHIVESCHEMAINFO_DYNPROP.get(query.getEntityType()), Relop.Equals,
                  _upgradeDatamodelInfo);
  }


  // Bean

  public String getDescription() { return getVersionString(); }

  public String getVersionString() {
    return _upgradeDatamodelInfo.getVersionString();
  }

  public Date getEarliestDate() {
    final Query q = createBaseQueryForRootInfos();

    final IColumnPropInfoInternal archiveDatePropertyInfo = RootInfo.ARCHIVEDATE_DYNPROP.get(q.getEntityType());
    // Selects MIN of the archive date over the scoped rows as a raw single-column query and reads
    // column 0 of the first row; getLatestDate does the same with MAX.
    return (Date) ((QueryRow) q.getRawQuery().select(new QueryColumnBeanPath(DBFunction.Min(archiveDatePropertyInfo).getSQLFunction(),
                                                                             archiveDatePropertyInfo)).getFirstResult()).getColumn(0);
  }

  public Date getLatestDate() {
    final Query q = createBaseQueryForRootInfos();

    final IColumnPropInfoInternal archiveDatePropertyInfo = RootInfo.ARCHIVEDATE_DYNPROP.get(q.getEntityType());
    return (Date) ((QueryRow) q.getRawQuery().select(new QueryColumnBeanPath(DBFunction.Max(archiveDatePropertyInfo).getSQLFunction(),
                                                                             archiveDatePropertyInfo)).getFirstResult()).getColumn(0);
  }

  public List<Date> getDateRange() {
    final List<Date> dates = new ArrayList<Date>();
    final Date earliestDate = getEarliestDate();
    final Date latestDate = getLatestDate();
    // With no date at either end, the range is an empty list.
    if (earliestDate == null || latestDate == null) {
      return dates;
    }
    // Entries step one day at a time from the earliest date trimmed to its day, up to but
    // excluding one day past the latest date, so the latest date's day is covered.
    final Date earliestDay = DateTimeUtil.trimToDay(earliestDate);
    final Date dayAfterLatestDay = DateTimeUtil.addDays(latestDate, 1, true);
    for (Date next = earliestDay; next.before(dayAfterLatestDay); next = DateTimeUtil.addDays(next, 1, true)) {
      dates.add(next);
    }
    return dates;
  }

  private final UpgradeDatamodelInfo _upgradeDatamodelInfo;
}
