package gw.datatype.impl;

import gw.api.financials.CurrencyAmount;
import gw.datatype.handler.IDataTypeValueHandler;
import gw.lang.reflect.IPropertyInfo;

/**
 * Parses currency amounts from their text form, an amount optionally followed by a space and a
 * currency code (e.g. "12.50 usd").
 */
public class CurrencyAmountValueHandler implements IDataTypeValueHandler {

  @Override
  public Object parseValue( IPropertyInfo property, String strValue ) {
    // The property argument is not used.
    return strValue == null ? null : new CurrencyAmount( strValue );
  }
}
