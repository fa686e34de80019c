package com.elnovio.pl.perfdownload.platform.collector.internal.dmv;

import com.elnovio.pl.perfdownload.platform.collector.dmv.MicrosoftDMVClientCallback;
import com.elnovio.pl.perfdownload.platform.collector.internal.CatalogTableReaderBase;
import com.elnovio.pl.perfdownload.platform.collector.query.ColumnDefinitions;

import java.util.List;

/**
 * Base class for catalog readers that work with Query Store runtime statistics
 */
abstract class FetchAllColumnsFromQueryStoreViewBase extends CatalogTableReaderBase<MicrosoftDMVClientCallback> {
  private final String _mainTableAlias;

  /**
   * The alias must match the alias the subclass gives the main table in its FROM clause.
   */
  protected FetchAllColumnsFromQueryStoreViewBase(String mainTableAlias) {
    // Fetch all columns from the table aliased as mainTableAlias
    super(new ColumnDefinitions().addColumn(mainTableAlias + ".*"));
    _mainTableAlias = mainTableAlias;
  }

  /**
   * This reader only runs if we're fetching data from the QueryStore.
   *
   * @param clientCallback
   * @return true iff MicrosoftDMVClientCallback#isFetchQueryStoreRows is true.
   */
  @Override
  protected boolean shouldExecute(MicrosoftDMVClientCallback clientCallback) {
    return clientCallback.isFetchQueryStoreRows();
  }

  protected String getMainTableAlias() {
    return _mainTableAlias;
  }

  /**
   * Appends only the predicate, so the caller must already have written WHERE. Values are added to
   * variables in placeholder order. For example, begin 5 and end 5 give "= ?" with [5]. Begin 3
   * and end 7 give the inclusive "BETWEEN ? AND ?" with [3, 7].
   */
  protected void addIntervalRestriction(StringBuilder query, String qsrsiAlias, MicrosoftDMVClientCallback clientCallback, List<Object> variables) {
    long delta = clientCallback.getEndIntervalID() - clientCallback.getBeginIntervalID();
    if (delta == 0) {
      query.append(" ").append(qsrsiAlias).append(".runtime_stats_interval_id ")
            .append("= ?");
      variables.add(clientCallback.getEndIntervalID());
    } else {
      query.append(" ").append(qsrsiAlias).append(".runtime_stats_interval_id ")
            .append("BETWEEN ? AND ?");
      variables.add(clientCallback.getBeginIntervalID());
      variables.add(clientCallback.getEndIntervalID());
    }
  }
}
