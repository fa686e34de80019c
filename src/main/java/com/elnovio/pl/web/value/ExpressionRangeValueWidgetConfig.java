/*
 * Holds the settings of a range value widget whose options come from expressions: the range
 * itself, the label of each option and of each option group, and whether the range is sorted. Each
 * of these is exposed through a getter, and only the range and the sort flag have setters.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

/**
 * Common base class for range value widget configs whose range is based on an expression
 */
public class ExpressionRangeValueWidgetConfig extends RangeValueWidgetConfig {
  /**
   * Protected, so subclasses can assign the range directly rather than through the deprecated
   * setter.
   */
  protected IMethodHandle _valueRange;
  private IMethodHandle _optionLabel;
  private IMethodHandle _optionGroupLabel;
  private boolean _sortValueRange;

  public IMethodHandle getOptionLabel() {
    return _optionLabel;
  }

  public IMethodHandle getOptionGroupLabel() {
    return _optionGroupLabel;
  }

  public boolean isSortValueRange() {
    return _sortValueRange;
  }

  public IMethodHandle getValueRange() {
    return _valueRange;
  }

  @Deprecated
  public void setSortValueRange(boolean sortValueRange) {
    _sortValueRange = sortValueRange;
  }

  @Deprecated
  public void setValueRange(IMethodHandle valueRange) {
    _valueRange = valueRange;
  }
}
