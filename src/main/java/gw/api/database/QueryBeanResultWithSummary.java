/*
 * Wraps a bean query result together with a second result that holds summary rows, so that filters
 * applied to one are mirrored onto the other. Each filter override calls the wrapped processor
 * first and then the summary result, which keeps both filtered the same way. Number and currency
 * values are read from a summary row through a ValueMapper supplied by the caller.
 */
package gw.api.database;

import com.elnovio.pl.system.database.IQueryBeanResultWithSummary;
import com.elnovio.pl.system.database.impl.WrappingQueryProcessor;

import gw.api.filters.IQueryFilter;
import gw.lang.PublishInGosu;
import gw.pl.persistence.core.Bean;
import gw.pl.util.ArgCheck;

import typekey.Currency;

/**
 * A query result wrapper that handles an additional summary query along with the primary result.
 *
 */
@PublishInGosu
public class QueryBeanResultWithSummary<QT extends Bean,RT> extends WrappingQueryProcessor<QT> implements IQueryBeanResultWithSummary<QT,RT> {

  /**
   * Turns one summary row and a column name into a number or a currency.
   */
  public interface ValueMapper<S> {
    public Number extractValue(S summaryResult, String columnName);
    public Currency extractCurrency(S summaryResult, String columnName);
  }

  final IQueryResult<QT,RT> _summaryResults;
  private ValueMapper<RT> _mapper;

  public QueryBeanResultWithSummary(IQueryBeanResult<QT> queryResults, IQueryResult<QT,RT> summaryResults, ValueMapper<RT> mapper) {
    super(queryResults);
    // summaryResults is checked by ArgCheck before the field is set; mapper is stored without a
    // check.
    ArgCheck.nonNull(summaryResults, "summaryResults");
    _summaryResults = summaryResults;
    _mapper = mapper;
  }

  public IQueryResult<QT,RT> getSummaryResults() {
    return _summaryResults;
  }

  @Override
  public void addPersistentFilter(IQueryFilter queryFilter) {
    super.addPersistentFilter(queryFilter);
    _summaryResults.addPersistentFilter(queryFilter);
  }

  @Override
  public void addFilter(IQueryFilter queryFilter) {
    super.addFilter(queryFilter);
    _summaryResults.addFilter(queryFilter);
  }

  @Override
  public void clearFilters() {
    super.clearFilters();
    _summaryResults.clearFilters();
  }

  @Override
  public void clearNonPersistentFilters() {
    super.clearNonPersistentFilters();
    _summaryResults.clearNonPersistentFilters();
  }

  public Number extractValue(RT summaryResult, String beanPath) {
    return _mapper.extractValue(summaryResult, beanPath);
  }

  public Currency extractCurrency(RT summaryResult, String beanPath) {
    return _mapper.extractCurrency(summaryResult, beanPath);
  }

  /**
   * Constant false for every instance.
   */
  public boolean allowMultipleSummaryRows() {
    return false;
  }
}
