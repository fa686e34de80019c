package gw.api.archiving;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.query.impl.DBFunctionImpl;
import com.elnovio.pl.system.util.DateTimeUtil;

import entity.RootInfo;
import entity.UpgradeDatamodelInfo;

import gw.api.database.DBFunction;
import gw.api.database.Query;
import gw.api.database.QueryRow;
import gw.api.database.Relop;
import gw.entity.IColumnPropertyInfo;
import gw.pl.util.ArgCheck;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Can be used to retrieve summaries filtered by data model version.
 * <p/>
 * {@link com.elnovio.pl.domain.archiving.impl.UpgradeDatamodelInfoImpl}
 */
public class ArchiveCountSummaryByDatamodelVersion
    extends ArchiveCountSummary {

  private final UpgradeDatamodelInfo _upgradeDatamodelInfo;

  public ArchiveCountSummaryByDatamodelVersion(UpgradeDatamodelInfo upgradeDatamodelInfo) {
    ArgCheck.nonNull(upgradeDatamodelInfo, "upgradeDatamodelInfo");
    _upgradeDatamodelInfo = upgradeDatamodelInfo;
  }

  @Override
  protected void addFurtherRestrictionsToBaseQueryForRootInfos(Query query) {
    super.addFurtherRestrictionsToBaseQueryForRootInfos(query);
    query.compare(RootInfo.ARCHIVESCHEMAINFO_DYNPROP.get(query.getEntityType()), Relop.Equals, _upgradeDatamodelInfo);
  }

  public String getDescription() {
    return getVersionString();
  }

  /**
   * Returns the version string of the data model info this summary is filtered by.
   */
  public String getVersionString() {
    return _upgradeDatamodelInfo.getVersionString();
  }

  /**
   * Returns the earliest archive date across the items of this data model version in the live database
   */
  public Date getEarliestDate() {
    Query q = createBaseQueryForRootInfos();
    IColumnPropertyInfo archiveDatePropertyInfo = RootInfo.ARCHIVEDATE_DYNPROP.get(q.getEntityType());
    return (Date) (((QueryRow) q.getRawQuery().select(new QueryColumnBeanPath(
                ((DBFunctionImpl)DBFunction.Min(archiveDatePropertyInfo)).getSQLFunction(), archiveDatePropertyInfo)
            ).getFirstResult()).getColumn(0));
  }


  /**
   * Returns the latest archive date across the items of this data model version in the live database
   */
  public Date getLatestDate() {
    Query q = createBaseQueryForRootInfos();
    IColumnPropertyInfo archiveDatePropertyInfo = RootInfo.ARCHIVEDATE_DYNPROP.get(q.getEntityType());
    return (Date) (((QueryRow) q.getRawQuery().select(new QueryColumnBeanPath(
                ((DBFunctionImpl)DBFunction.Max(archiveDatePropertyInfo)).getSQLFunction(), archiveDatePropertyInfo)
            ).getFirstResult()).getColumn(0));
  }

  /**
   * Returns an ordered list of dates between {@link #getEarliestDate()} and
   * {@link #getLatestDate()}, containing a date for every day in the range.
   */
  public List<Date> getDateRange() {
    List<Date> dates = new ArrayList<Date>();
    Date earliestDate = getEarliestDate();
    Date latestDate = getLatestDate();
    if (earliestDate == null || latestDate == null) {
      return dates;
    }
    Date earliestDay = DateTimeUtil.trimToDay(earliestDate);
    Date dayAfterLatestDay = DateTimeUtil.addDays(latestDate, 1, true);
    for (Date next = earliestDay; next.before(dayAfterLatestDay); next = DateTimeUtil.addDays(next, 1, true)) {
      dates.add(next);
    }
    return dates;
  }

}
