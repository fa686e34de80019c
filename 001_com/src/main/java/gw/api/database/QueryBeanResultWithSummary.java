/*
 * Pairs a bean query result with a second, summary result, while the main result's behavior comes
 * from WrappingQueryProcessor around the given result. Adding or clearing a filter acts on both
 * results so that the rows and their summary stay in step. extractValue passes a summary row and a
 * path to the caller-supplied ValueMapper, which returns a Number.
 */
package gw.api.database;

import com.elnovio.commons.entity.Bean;
import com.elnovio.commons.metadata.types.IQueryFilter;
import com.elnovio.pl.system.database.impl.WrappingQueryProcessor;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;

@PublishInGosu
public class QueryBeanResultWithSummary<QT extends Bean, RT>
    extends WrappingQueryProcessor<QT> {

  final IQueryResult<QT, RT> _summaryResults;
  private ValueMapper<RT> _mapper;

  public QueryBeanResultWithSummary(IQueryBeanResult<QT> queryResults, IQueryResult<QT, RT> summaryResults, ValueMapper<RT> mapper) {
    super(queryResults);
    _summaryResults = summaryResults;
    _mapper = mapper;
  }

  @Scriptable
  public IQueryResult<QT, RT> getSummaryResults() {
    return _summaryResults;
  }

  /**
   * Add a simple filter to the query and to the summary results
   *
   * @param filter the filter to apply
   */
  @Override @Scriptable public void addFilter(IQueryFilter filter) {
    // The wrapped result is filtered first and the summary second. If the summary call throws, the
    // main result has already been filtered.
    super.addFilter(filter);
    _summaryResults.addFilter(filter);
  }

  @Override @Scriptable public void clearFilters() {
    // Clearing both results keeps them matched. Clearing only one would leave the summary
    // describing a different set of rows.
    super.clearFilters();
    _summaryResults.clearFilters();
  }

  @Scriptable public Number extractValue(RT summaryResult, String path) {
    // Extraction is left entirely to the mapper given at construction.
    return _mapper.extractValue(summaryResult, path);
  }

  public interface ValueMapper<RT> {

    Number extractValue(RT summaryResult, String path);

  }

}
