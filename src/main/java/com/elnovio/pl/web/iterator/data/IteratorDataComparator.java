/*
 * Orders iterator entries by the widget's sort settings. Levels are tried in order and the first
 * non-zero result decides, negated unless that level is ascending. Within a level, its sort
 * expressions are compared one after another with locale-aware comparison. Each expression value
 * is computed once per entry and cached by identity. Money values are wrapped so they order by
 * currency before amount.
 */
package com.elnovio.pl.web.iterator.data;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.SortSetting;

import gw.api.financials.IMoney;
import gw.api.util.LocaleUtil;

import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class IteratorDataComparator implements Comparator
{
  private SortSetting[] _sortSettings;

  private PCFThisSymbolProvider _baseSymbols;
  /**
   * Maps entry identity to expression-handle identity to computed value. It lives as long as this
   * comparator, so values computed during one sort are reused across all its comparisons.
   */
  private Map<Object, Map<IMethodHandle, Object>> _entryToValueBySortMethod = new IdentityHashMap<Object, Map<IMethodHandle, Object>>();

  public IteratorDataComparator( IteratorWidgetSettings settings, PCFThisSymbolProvider baseSymbols )
  {
    _sortSettings = settings.getSortSettings();
    _baseSymbols = baseSymbols;
  }

  @Override
  public int compare( Object entry1, Object entry2 )
  {
    for ( int i = 0; i < _sortSettings.length; i++ )
    {
      //must loop through sortSettings and apply
      // if you can't distinguish you must check the next one.
      SortSetting sortSetting = _sortSettings[i];
      int compare = compareBySortExpression( entry1, entry2, sortSetting.getSortValues() );
      if ( compare != 0 )
      {
        // Only ASCENDING keeps the sign; DESCENDING and NULL both reverse it, so a result of 1
        // becomes -1.
        return sortSetting.getSortDirection() == WidgetSortDirection.ASCENDING ? compare : -compare;
      }
    }
    return 0;
  }

  @SuppressWarnings("unchecked")
  private int compareBySortExpression( Object entry1, Object entry2, List<? extends IMethodHandle> sortValues )
  {
    int res = 0;
    // Stops at the first expression that tells the entries apart; a level with no expressions
    // compares as equal.
    for ( int i = 0; res == 0 && i < sortValues.size(); i++ )
    {
      IMethodHandle sortValue = sortValues.get(i);
      Object compareValue1 = getSortValue( sortValue, entry1 );
      Object compareValue2 = getSortValue( sortValue, entry2 );
      res = LocaleUtil.compareValues( compareValue1, compareValue2 );
    }
    return res;
  }

  private Object getSortValue( IMethodHandle sortValue, Object entry )
  {
    Map<IMethodHandle, Object> valueMap = _entryToValueBySortMethod.get(entry);
    if (valueMap==null)
    {
      valueMap = new IdentityHashMap<IMethodHandle, Object>();
      _entryToValueBySortMethod.put(entry, valueMap);
    }
    // Uses containsKey rather than a null check, so a null value is cached too and the expression
    // is not invoked again.
    if (valueMap.containsKey(sortValue))
    {
      return valueMap.get(sortValue);
    }
    Object compareValue;
    {
      compareValue = sortValue.invoke( _baseSymbols, entry );
    }
    if ( compareValue instanceof IMoney )
    {
      compareValue = new MultiCurrencyComparableMoney( ( IMoney ) compareValue );
    }
    valueMap.put(sortValue,compareValue);
    return compareValue;
  }

  /**
   * This is private as it's only used internally
   * so this class can be used as a cross-currency comparison of {@link gw.api.financials.IMoney} objects.
   */
  @SuppressWarnings("unchecked")
  private static class MultiCurrencyComparableMoney implements Comparable<MultiCurrencyComparableMoney> {
    private IMoney _money;
    
    private MultiCurrencyComparableMoney(IMoney money) {
      _money = money;
    }

    @Override
    public int compareTo(MultiCurrencyComparableMoney o) {
      // Currency decides first, and amounts are compared only within the same currency, so amounts
      // in differing currencies are never compared numerically.
      int currencyComparisonResult = _money.getCurrency().compareTo(o._money.getCurrency());
      
      return currencyComparisonResult == 0
          ? _money.getAmount().compareTo(o._money.getAmount())
          : currencyComparisonResult;
    }
  }
}
