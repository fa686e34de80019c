/*
 * Orders entries by the widget's sort settings in turn, and the first setting that tells two
 * entries apart decides the result. Within a setting, each sort value is a BaseMethodCall
 * evaluated on both entries with the base symbols. The results are compared with
 * LocaleUtil.compareValues until one differs.
 */
package com.elnovio.pl.web.iterator.data;

import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.types.WidgetSortDirection;
import com.elnovio.pl.web.iterator.settings.IteratorWidgetSettings;
import com.elnovio.pl.web.iterator.settings.SortSetting;

import gw.api.util.LocaleUtil;

import java.util.Comparator;
import java.util.List;

public class IteratorDataComparator implements Comparator {

  public IteratorDataComparator( IteratorWidgetSettings settings,
      PCFThisSymbolProvider baseSymbols ) {
    _sortSettings = settings.getSortSettings();
    _baseSymbols = baseSymbols;
  }

  public int compare(Object entry1, Object entry2) {
    for (int i = 0; i < _sortSettings.length; i++) {
      SortSetting sortSetting = _sortSettings[i];
      int compare = compareBySortExpression(entry1, entry2, sortSetting
          .getSortValues());
      if (compare != 0) {
        // For example, if the first setting ties and the second gives 1 under a non-ascending
        // direction, the result is -1.
        return sortSetting.getSortDirection() == WidgetSortDirection.ASCENDING ? compare
            : -compare;
      }
    }
    return 0;
  }

  private int compareBySortExpression(Object entry1, Object entry2,
      List sortValues) {
    int res = 0;
    int i = 0;
    // An empty sortValues list yields 0, so that setting counts as a tie.
    while (res == 0 && i < sortValues.size()) {
      Object sortMethod = sortValues.get(i);
      BaseMethodCall sortValue = (BaseMethodCall) sortMethod;
      Object compareValue1 = sortValue.invoke(_baseSymbols, entry1);
      Object compareValue2 = sortValue.invoke(_baseSymbols, entry2);
      res = LocaleUtil.compareValues(compareValue1, compareValue2);
      i++;
    }

    return res;
  }

  private SortSetting[] _sortSettings;
  private PCFThisSymbolProvider _baseSymbols;
}
