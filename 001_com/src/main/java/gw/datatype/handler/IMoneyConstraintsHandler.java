/*
 * Adds to the decimal constraints a way to look up the currency for a property in a given context.
 */
package gw.datatype.handler;

import com.elnovio.pl.domain.currency.tl.Currency;

import gw.lang.reflect.IPropertyInfo;

public interface IMoneyConstraintsHandler extends IDecimalConstraintsHandler {

  public Currency getCurrency(Object ctx, IPropertyInfo pi);
}
