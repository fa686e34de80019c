/*
 * Holds the configuration of a dual-axis chart series: expression handles for labels, data values,
 * x value, value, bounds and colors, plus the data value type and a whole-number flag. Two of
 * these getters evaluate their handle against a chart widget, and the others return the stored
 * handle or setting.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

public class DualAxisDataSeriesElementConfig extends PCFElementConfig {
  private IMethodHandle _axisLabel;
  private IMethodHandle _dataValues;
  /**
   * Resolved through get() only when getComponentType is called.
   */
  private LazyType _dataValueType;
  private IMethodHandle _seriesLabel;
  private IMethodHandle _categoryLabel;
  private IMethodHandle _xValue;
  private IMethodHandle _value;
  private IMethodHandle _upperBound;
  private IMethodHandle _lowerBound;
  /**
   * Defaults to false unless configuration sets it.
   */
  private boolean _useWholeNumbers;
  private IMethodHandle _fillColor;
  private IMethodHandle _strokeColor;


  public IMethodHandle getXValue() {
    return _xValue;
  }

  public IMethodHandle getDataValues() {
    return _dataValues;
  }

  public IMethodHandle getCategoryLabel() {
    return _categoryLabel;
  }

  public String getSeriesLabel(PCFThisSymbolProvider chartWidget) {
    // Removes every double and single quote from the evaluated label, so Bob's "A" becomes Bobs A.
    return ExpressionUtil.asStringOrEmpty(_seriesLabel, chartWidget).replaceAll("\"", "").replaceAll("'", "");
  }

  public String getAxisLabel(PCFThisSymbolProvider chartWidget) {
    // Quotes are removed in the same way as for the series label.
    return ExpressionUtil.asStringOrEmpty(_axisLabel, chartWidget).replaceAll("\"", "").replaceAll("'", "");
  }

  public IMethodHandle getValue() {
    return _value;
  }


  /**
   * With no data value type configured, it returns the type system's error type instead of null.
   */
  public IType getComponentType() {
    if (_dataValueType != null) {
      return _dataValueType.get();
    } else {
      return TypeSystem.getErrorType();
    }
  }

  public IMethodHandle getUpperBound() {
    return _upperBound;
  }

  public IMethodHandle getLowerBound() {
    return _lowerBound;
  }

  public boolean isUseWholeNumbers() {
    return _useWholeNumbers;
  }

  public IMethodHandle getFillColor() {
    return _fillColor;
  }

  public IMethodHandle getStrokeColor() {
    return _strokeColor;
  }
}
