/*
 * A range value widget that keeps each submitted request string exactly as given instead of
 * converting it, and reports itself as autocomplete.
 */
package com.elnovio.pl.web.value;

@Deprecated
@SuppressWarnings({"switchStatementWithoutDefaultBranch", "CloneableClassWithoutClone"})
public class AutocompleteRangeValueWidget extends ExpressionRangeValueWidget {
  public AutocompleteRangeValueWidget(AutocompleteRangeValueWidgetConfig config) {
    super(config);
  }

  protected Object convertSingleValueFromString(String requestValue) {
    return requestValue;
  }

  public boolean isAutocomplete() {
    return true;
  }
}
