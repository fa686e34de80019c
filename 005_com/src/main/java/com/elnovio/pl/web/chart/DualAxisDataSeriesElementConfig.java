/*
 * Holds the settings for one chart data series that also defines its own value axis: expressions
 * for labels, values, bounds, margins, tick unit and colors, plus whole-number and auto-range
 * flags. Most getters hand back the raw method handle, so the caller chooses what to invoke it
 * against. The two label getters instead evaluate their expression against a symbol provider and
 * return clean text. getValueIterator turns the evaluated data-values expression into an iterator,
 * and convertDataValue reduces a single value to a Number.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.api.database.IQueryBeanResult;
import org.apache.commons.collections.iterators.ArrayIterator;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DualAxisDataSeriesElementConfig extends PCFElementConfig {
  private IMethodHandle _axisLabel;
  private IMethodHandle _dataValues;
  /**
   * Resolved only when getComponentType is called; if it was never set, the type system's error
   * type is returned instead of null.
   */
  private LazyType _dataValueType;
  private IMethodHandle _seriesLabel;
  private IMethodHandle _categoryLabel;
  private IMethodHandle _xValue;
  private IMethodHandle _value;
  private IMethodHandle _tickUnit;
  private IMethodHandle _upperMargin;
  private IMethodHandle _lowerMargin;
  private IMethodHandle _upperBound;
  private IMethodHandle _lowerBound;
  private boolean _useWholeNumbers;
  private boolean _autoRange;
  private IMethodHandle _fillColor;
  private IMethodHandle _strokeColor;

  public boolean isAutoRange() {
    return _autoRange;
  }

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
    // Both double and single quotes are stripped, so a label of Bob's "Sales" comes back as Bobs
    // Sales; a missing expression yields an empty string rather than null.
    return ExpressionUtil.asStringOrEmpty(_seriesLabel, chartWidget).replaceAll("\"", "").replaceAll("'", "");
  }

  public String getAxisLabel(PCFThisSymbolProvider chartWidget) {
    return ExpressionUtil.asStringOrEmpty(_axisLabel, chartWidget).replaceAll("\"", "").replaceAll("'", "");
  }

  public IMethodHandle getValue() {
    return _value;
  }

  /**
   * Evaluates the data-values expression against the widget and accepts an Object array, a List or
   * a query result. Any other result, including null, throws IllegalArgumentException naming the
   * actual class, or <null>.
   */
  protected Iterator getValueIterator(ChartPanelWidget widget) {
    Object values = getDataValues().invoke(widget);
    Object o;
    if (values instanceof Object[]) {
      o = new ArrayIterator(values);
    } else if (values instanceof List) {
      o = ((List) values).iterator();
    } else if (values instanceof IQueryBeanResult) {
      o = ((IQueryBeanResult) values).iterator();
    } else {
      throw new IllegalArgumentException("Unknown values type for data series, expected array, List, or Query, got " +
          (values == null ? "<null>" : values.getClass().getName()));
    }
    return (Iterator) o;
  }

  /**
   * A Date becomes its epoch milliseconds and a String is parsed with Double.valueOf, so "2.5"
   * gives 2.5 while "abc" throws NumberFormatException. A null input gives 0.0, and any other type
   * throws IllegalArgumentException.
   */
  protected Number convertDataValue(Object o) {
    if (o instanceof Number) {
      return (Number) o;
    } else if (o instanceof Date) {
      return ((Date) o).getTime(); // Convert the Date to a Number representation
    } else if (o instanceof String) {
      return Double.valueOf((String) o); // and.. last ditch attempt to convert a string to a number
    } else if (o == null) {
      return 0d;
    } else {
      throw new IllegalArgumentException("Data type must be a Number, String or a Date, got " + o.getClass());
    }
  }

  public IType getComponentType() {
    if (_dataValueType != null) {
      return (IType) _dataValueType.get();
    }
    return TypeSystem.getErrorType();
  }

  public IMethodHandle getTickUnit() {
    return _tickUnit;
  }

  public IMethodHandle getUpperBound() {
    return _upperBound;
  }

  public IMethodHandle getLowerBound() {
    return _lowerBound;
  }

  public IMethodHandle getUpperMargin() {
    return _upperMargin;
  }

  public IMethodHandle getLowerMargin() {
    return _lowerMargin;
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
