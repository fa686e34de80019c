/*
 * Decimal constraints for money values, with a lookup of the currency for a given context object
 * and property.
 */
package gw.datatype.handler;

import gw.lang.reflect.IPropertyInfo;

import typekey.Currency;

public interface IMoneyConstraintsHandler extends IDecimalConstraintsHandler {

  Currency getCurrency(Object ctx, IPropertyInfo whichProperty);

}
