/*
 * Pairs a bean result with a summary query result and supplies a mapper that reads each footer sum
 * from the summary row.
 */
package com.elnovio.pl.system.database;

import com.elnovio.commons.entity.Bean;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.api.database.QueryBeanResultWithSummary;
import gw.api.database.QueryRow;

import org.apache.commons.lang.StringUtils;

public class QueryProcessorWithSummaryQuery<T extends Bean> extends QueryBeanResultWithSummary<T, QueryRow> {
  public QueryProcessorWithSummaryQuery(IQueryBeanResult<T> processor, IQueryResult<T, QueryRow> summaryProcessor) {
    super(processor, summaryProcessor, new QueryBeanResultWithSummary.ValueMapper<QueryRow>(){
      @Override
      public Number extractValue(QueryRow summaryResult, String path) {
        // The path must split into exactly two parts; for example "Claim.Amount" yields the column
        // name "SUM(Amount)", while "Amount" alone or "A.B.C" throws.
        String[] parts = StringUtils.split(path, ".");
        if(parts.length != 2) {
          throw new RuntimeException("footerSumValue is not of the form <Entity>.<Field>");
        }
        Number numberValue = (Number)summaryResult.getColumn("SUM(" + parts[1] + ")");
        return numberValue;
      }
    });
  }
}
