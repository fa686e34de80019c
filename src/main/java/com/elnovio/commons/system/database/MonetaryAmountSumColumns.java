/*
 * Splits a monetary amount property into two query columns: a SUM over its amount property and the
 * plain currency property. It also records which currency column belongs to the summed value,
 * keyed by the monetary property's name.
 */
package com.elnovio.commons.system.database;

import com.elnovio.pl.system.internal.InternalMethods;

import gw.entity.IEntityPropertyInfo;
import gw.entity.IMonetaryAmountPropertyInfo;

import java.util.HashMap;
import java.util.Map;

public class MonetaryAmountSumColumns
{
  private QueryColumnBeanPath _sumColumn;
  private QueryColumnBeanPath _currencyColumn;
  private Map<String, String> _columnMappings;

  public MonetaryAmountSumColumns(IMonetaryAmountPropertyInfo propertyInfo)
  {
    // The amount and currency properties are looked up on the owning entity type by the names the
    // monetary property reports.
    IEntityPropertyInfo amtProp = (IEntityPropertyInfo)
      propertyInfo.getOwnersType_Entity().getTypeInfo_Entity().getProperty(InternalMethods.asIMonetaryAmountPropertyInfoInternal(propertyInfo).getAmountPropertyName());
    IEntityPropertyInfo currencyProp = (IEntityPropertyInfo)
      propertyInfo.getOwnersType_Entity().getTypeInfo_Entity().getProperty(InternalMethods.asIMonetaryAmountPropertyInfoInternal(propertyInfo).getCurrencyPropertyName());

    // The sum column is labelled with the monetary property's own name, which is also the key of
    // the currency mapping below.
    _sumColumn = new QueryColumnBeanPath(new SumSQLFunction( amtProp), propertyInfo.getName());
    _currencyColumn = new QueryColumnBeanPath(currencyProp);

    _columnMappings = new HashMap<String, String>();
    _columnMappings.put(propertyInfo.getName(), _currencyColumn.getFullPath());
  }

  public QueryColumnBeanPath getSumQueryColumn()
  {
    return _sumColumn;
  }

  public QueryColumnBeanPath getCurrencyQueryColumn()
  {
    return _currencyColumn;
  }

  public Map<String, String> getCurrencyColumnMappings()
  {
    // Returns the stored map itself, not a copy.
    return _columnMappings;
  }

}
