/*
 * Wraps a bean query result together with a summary query whose QueryRow results are read through
 * a StandardValueMapper. Sums are read from a "SUM(field)" column, and currencies through a map
 * from field name to column name. Supplying a non-empty currency map also permits more than one
 * summary row.
 */
package gw.api.database;

import gw.pl.persistence.core.Bean;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import typekey.Currency;

public class StandardQueryBeanResultWithSummary<T extends Bean> extends QueryBeanResultWithSummary<T, QueryRow> {

  private boolean _allowMultipleSummaryRows;

  public StandardQueryBeanResultWithSummary(IQueryBeanResult<T> processor, IQueryResult<T, QueryRow> summaryProcessor) {
    this(processor, summaryProcessor, null);
  }

  public StandardQueryBeanResultWithSummary(IQueryBeanResult<T> processor, IQueryResult<T, QueryRow> summaryProcessor, Map<String, String> currencyColumnMappings) {
    super(processor, summaryProcessor, new StandardValueMapper(currencyColumnMappings));
    // The two-argument constructor passes null, so multiple summary rows stay disallowed unless a
    // non-empty currency map is given.
    _allowMultipleSummaryRows = currencyColumnMappings != null && !currencyColumnMappings.isEmpty();
  }

  static public class StandardValueMapper implements QueryBeanResultWithSummary.ValueMapper<QueryRow> {
    private Map<String, String> _currencyColumnMappings;

    public StandardValueMapper(Map<String, String> currencyColumnMappings) {
      _currencyColumnMappings = currencyColumnMappings;
    }

    @Override
    public Number extractValue(QueryRow summaryResult, String path) {
      // Only the field part is used. For example, "Invoice.Amount" splits into two parts and reads
      // column "SUM(Amount)", while "Amount" or "A.B.C" throws.
      String[] parts = StringUtils.split(path, ".");
      if (parts.length != 2) {
        throw new RuntimeException("footerSumValue is not of the form <Entity>.<Field>");
      } else {
        return (Number) summaryResult.getColumn("SUM(" + parts[1] + ")");
      }
    }

    @Override
    public Currency extractCurrency(QueryRow summaryResult, String valuePath) {
      if (valuePath == null) {
        return null;
      }
      String[] parts = StringUtils.split(valuePath, ".");
      if (parts.length != 2) {
        return null;
      }
      // Unlike extractValue, this never throws on bad input. A null path, a path without exactly
      // two parts, or a field missing from the map all yield null. A mapping of "Amount" to "Cur"
      // reads column "Cur".
      if (_currencyColumnMappings != null && _currencyColumnMappings.containsKey(parts[1])) {
        return (Currency) summaryResult.getColumn(_currencyColumnMappings.get(parts[1]));
      }
      return null;
    }
  }

  @Override
  public boolean allowMultipleSummaryRows() {
    return _allowMultipleSummaryRows;
  }
}
