package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftCatalogReader;
import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;

import java.util.List;

/**
 * Returns all column values for MS DMV sys.query_store_wait_stats.
 */
public class QueryStoreWaitStatsReader
  extends FetchAllColumnsFromQueryStoreViewBase
  implements MicrosoftCatalogReader
{
  public QueryStoreWaitStatsReader()
  {
    super("qsws");
  }

  @Override
  protected String getQuery(MicrosoftDMVClientCallback clientCallback, List<Object> bindVariables) {
    StringBuilder query = new StringBuilder("SELECT");
    getColumns().appendSelectList(query);
    query.append(" FROM sys.query_store_wait_stats ").append(getMainTableAlias())
      .append(" WHERE");
    // Restricted on its own alias, as wait stats rows reference their interval directly.
    addIntervalRestriction(query, getMainTableAlias(), clientCallback, bindVariables);
    return query.toString();
  }

  /**
   * Adds a check to the base class: this catalog is queried only when the
   * database major version is 14 or greater.
   *
   * Returns false (no execution) if the product version is not available or cannot be parsed.
   *
   */
  @Override
  protected boolean shouldExecute(MicrosoftDMVClientCallback clientCallback)
  {
    // Starts false so every path that skips the comparison, including a missing version, declines
    // to execute.
    boolean retVal = false;
    // Call common checks first.
    if (super.shouldExecute(clientCallback)) {
      // The additional check is that the major version (before the first dot) is 14 or greater.
      String productVersion = clientCallback.getVersionInfo().get("Database product version");
      // Version info without this key is treated the same as an older server.
      if (productVersion != null) {
        // The string is like: <major>.<minor>.<build number>.<service pack>"
        String majorVersionString = productVersion.substring(0, productVersion.indexOf('.'));
        try {
          // E.g. "14.0.1000.169" gives 14 and runs; "13.0.5026.0" gives 13 and is skipped.
          int majorVersionNumber = Integer.parseInt(majorVersionString);
          retVal = majorVersionNumber >= 14;
        } catch(NumberFormatException nfe) {
          // We set retVal to false in any case (already done when initialized).
        }
      }
    }
    return retVal;
  }
}
