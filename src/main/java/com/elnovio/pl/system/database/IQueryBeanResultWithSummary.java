/*
 * Describes a bean query result that also carries a separate summary result, with hooks to read a
 * number or a currency from a summary row by column name and to say whether several summary rows
 * are allowed.
 */
package com.elnovio.pl.system.database;

import gw.api.database.IQueryBeanResult;
import gw.api.database.IQueryResult;
import gw.pl.persistence.core.Bean;

import typekey.Currency;

public interface IQueryBeanResultWithSummary<QT extends Bean, RT> extends IQueryBeanResult<QT>, IWrappedQueryResult<QT,QT>
{

  IQueryResult<QT, RT> getSummaryResults();

  Number extractValue(RT element, String column);

  boolean allowMultipleSummaryRows();

  Currency extractCurrency(RT element, String column);
}
