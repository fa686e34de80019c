package gw.api.archiving;

import com.elnovio.commons.system.database.QueryColumnBeanPath;
import com.elnovio.pl.system.database.impl.QueryImpl;

import gw.api.database.IQueryResult;
import gw.api.database.Query;
import gw.api.database.QueryRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the details of one group of archiving root infos (skipped, excluded by rules, excluded
 * because of failure) of an archive count summary: the group is broken down by a reason column,
 * giving one ArchiveDetailsData, with its count, per reason.
 */
public abstract class ArchiveDetails {

  protected final ArchiveCountSummary _archiveCountSummary;

  protected ArchiveDetails(ArchiveCountSummary archiveCountSummary) {
    _archiveCountSummary = archiveCountSummary;
  }

  public abstract String getLabel();

  /**
   * @return the query for all root infos of this group
   */
  protected abstract Query getQueryForRootInfos();

  /**
   * @return the query for the root infos of this group that have the reason of the given data
   */
  protected abstract Query getQueryForRootInfos(ArchiveDetailsData data);

  /**
   * @return the reason column and the count of root infos per reason
   */
  protected abstract QueryColumnBeanPath[] getSelectColumns();

  /**
   * One entry per reason, in the order the query returns them. The reason column must hold the
   * reason text itself; subclasses whose column holds something else override this.
   */
  public List<ArchiveDetailsData> getDetailsData() {
    final List<ArchiveDetailsData> list = new ArrayList<ArchiveDetailsData>();

    QueryImpl rawQuery = getQueryForRootInfos().getRawQuery();
    IQueryResult result = rawQuery.select(getSelectColumns());
    for (final Iterator iter = result.iterator(); iter.hasNext();) {
      final QueryRow queryRow = (QueryRow) iter.next();
      list.add(new ArchiveDetailsData(this, (String) queryRow.getColumn(0), (Integer) queryRow.getColumn(1)));
    }
    return list;
  }
}
