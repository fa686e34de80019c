/*
 * Holds a range widget's configuration as method handles, namely the expression yielding the value
 * range and optional option-label and group-label expressions, plus a sort flag and an optional
 * value-section width. ExpressionRangeValueWidget reads these through its getConfig() calls.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

public class ExpressionRangeValueWidgetConfig extends RangeValueWidgetConfig {

  protected IMethodHandle _valueRange;
  private IMethodHandle _optionLabel;
  private IMethodHandle _optionGroupLabel;
  private boolean _sortValueRange;
  private Integer _valueSectionWidth;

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

  /**
   * @deprecated Do not use this API.
   */
  @Deprecated
  public void setSortValueRange(boolean sortValueRange) {
    _sortValueRange = sortValueRange;
  }

  /**
   * @deprecated Do not use this API.
   */
  @Deprecated
  public void setValueRange(IMethodHandle valueRange) {
    _valueRange = valueRange;
  }

  @Override
  public Optional<String> getValueSectionWidth() {
    // A width of 240 is returned as Optional.of("240"); a null width gives an empty Optional.
    return _valueSectionWidth != null ? Optional.of(_valueSectionWidth.toString()) : Optional.empty();
  }
}
