/*
 * Holds the settings for one data series drawn on a chart's secondary axis, and turns that series
 * into a JFreeChart dataset when the chart is drawn. The chart expressions are kept in expression
 * holders. onPopulateTypes resolves the element type of the dataValues expression and gives it to
 * value, seriesLabel and categoryLabel as their argument type. getDataset walks the elements from
 * getValueIterator and converts each result with convertDataValue. It then builds either a
 * category dataset or a single-series XY dataset, chosen by the numeric chart type code.
 * onVerifyWithTypesPopulated reports an error when this series is a different kind of chart from
 * its parent chart.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsNumber;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsString;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;

import gw.api.database.IQueryBeanResult;
import gw.lang.GosuShop;
import gw.lang.parser.StandardSymbolTable;
import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.awt.Color;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.apache.commons.collections.iterators.ArrayIterator;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.xy.DefaultXYDataset;

public class DualAxisDataSeriesElementConfig extends PCFElementConfig {

  private final NoArgExpression _axisLabel = new NoArgExpressionAsString(this, "axisLabel");
  private OneArgExpression _seriesLabel = new OneArgExpression(this, "seriesLabel", "String", "value", "Object");
  private OneArgExpression _categoryLabel = new OneArgExpression(this, "categoryLabel", "Object", "value", "Object");
  private OneArgExpression _value = new OneArgExpression(this, "value", "Object", "value", "Object");

  private NoArgExpression _dataValues = new NoArgExpressionAsObject(this, "dataValues");

  private NoArgExpression _tickUnit = new NoArgExpressionAsNumber(this, "tickUnit");
  private NoArgExpression _upperMargin = new NoArgExpressionAsNumber(this, "upperMargin");
  private NoArgExpression _lowerMargin = new NoArgExpressionAsNumber(this, "lowerMargin");
  private NoArgExpression _upperBound = new NoArgExpressionAsNumber(this, "upperBound");
  private NoArgExpression _lowerBound = new NoArgExpressionAsNumber(this, "lowerBound");

  private boolean _useWholeNumbers = false;

  /**
   * Stays null until setType is called, and getDataset calls getType().getType() without a null
   * check, so a type must be set before any dataset is built.
   */
  private ChartType _type;
  private boolean _autoRange = true;
  private boolean _autoRangeIncludesZero = true;

  private String _tooltip;

  private IType _componentType;
  private Color _color;

  public DualAxisDataSeriesElementConfig() {
  }

  public boolean isAutoRange() {
    return _autoRange;
  }

  public void setAutoRange(boolean autoRange) {
    _autoRange = autoRange;
  }

  public boolean isAutoRangeIncludesZero() {
    return _autoRangeIncludesZero;
  }

  public void setAutoRangeIncludesZero(boolean autoRangeIncludesZero) {
    _autoRangeIncludesZero = autoRangeIncludesZero;
  }

  public BaseMethodCall getDataValues() {
    return _dataValues.get();
  }

  public void setDataValues(String dataValues) {
    _dataValues.set(dataValues);
  }

  public BaseMethodCall getCategoryLabel() {
    return _categoryLabel.get();
  }

  public void setCategoryLabel(String label) {
    _categoryLabel.set(label);
  }

  public BaseMethodCall getSeriesLabel() {
    return _seriesLabel.get();
  }

  public void setSeriesLabel(String label) {
    _seriesLabel.set(label);
  }

  /**
   * Evaluates the label expression against the widget and then removes every double and single
   * quote, so a label written as Bob's "Total" comes out as Bobs Total.
   */
  public String getAxisLabel(ChartWidget chartWidget) {
    String label = ExpressionUtil.asStringOrEmpty(_axisLabel.get(), chartWidget);
    label = label.replaceAll("\"", "");
    label = label.replaceAll("'", "");
    return label;
  }

  public void setAxisLabel(String label) {
    _axisLabel.set(label);
  }

  public BaseMethodCall getValue() {
    return _value.get();
  }

  public void setValue(String value) {
    _value.set(value);
  }

  public ChartType getType() {
    return _type;
  }

  public void setType(ChartType type) {
    _type = type;
  }

  public String getTooltip() {
    return _tooltip;
  }

  public void setTooltip(String label) {
    _tooltip = label;
  }

  /**
   * Codes 1, 2, 3, 4, 9, 10 and 12 build a category dataset, and codes 8, 11 and 13 to 16 build an
   * XY dataset. Any other code returns null after the value iterator has been created. Each
   * element from the data values is visited once.
   */
  public Dataset getDataset(final ChartWidget widget) {
    final Iterator it = getValueIterator(widget);
    switch (getType().getType()) {
      // category-based chart types
      case 1:
      case 2:
      case 3:
      case 4:
      case 9:
      case 10:
      case 12: {
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        while (it.hasNext()) {
          //iterate the values
          Object value = it.next();

          // The series label stays null when no seriesLabel expression is set. When one is set,
          // its result is cast to String, so at run time it must evaluate to a String.
          String seriesLabel = null;
          if (getSeriesLabel() != null) {
            seriesLabel = (String) getSeriesLabel().invoke(widget, value);
            seriesLabel = seriesLabel.replaceAll("\"", "");
            seriesLabel = seriesLabel.replaceAll("'", "");
          }

          // The categoryLabel expression is declared as returning Object, but here its result is
          // cast to String, so for category charts it must evaluate to a String.
          String categoryLabel = null;
          if (getCategoryLabel() != null) {
            categoryLabel = (String) getCategoryLabel().invoke(widget, value);
            categoryLabel = categoryLabel.replaceAll("\"", "");
            categoryLabel = categoryLabel.replaceAll("'", "");
          }

          // The y value always goes through convertDataValue, so a Date becomes its epoch
          // milliseconds and a null result becomes 0.0.
          Number yValue = convertDataValue(getValue().invoke(widget, value));
          dataset.addValue(yValue, seriesLabel, categoryLabel);
        }
        return dataset;
      }

      // XY chart types
      case 8:
      case 11:
      case 13:
      case 14:
      case 15:
      case 16: {
        DefaultXYDataset xyDataset = new DefaultXYDataset();
        // The TreeMap sorts points by ascending x, and a duplicate x keeps the last y. Every x is
        // keyed as a Double, so x values of mixed number types stay comparable.
        TreeMap values = new TreeMap();
        // Every element overwrites this label, so the label of the last element names the whole
        // series. If there is no seriesLabel expression, the label stays the empty string.
        String seriesLabel = "";

        while (it.hasNext()) {
          //iterate the values
          Object value = it.next();
          if (getSeriesLabel() != null) {
            seriesLabel = (String) getSeriesLabel().invoke(widget, value);
          }
          // In XY mode the categoryLabel expression is invoked without a null check, so it must be
          // set, and its result is used as the x value. For example, a category of "3" and a value
          // of 7 store the key 3.0 mapped to 7.
          values.put(new Double(convertDataValue(getCategoryLabel().invoke(widget, value)).doubleValue()), convertDataValue(getValue().invoke(widget, value)));
        }

        int count = 0;
        // Row 0 holds the x values and row 1 holds the y values, with one column for each distinct
        // x. For example, the points (2,5), (1,4) and (2,6) give {{1,2},{4,6}}.
        double[][] xy = new double[2][values.size()];
        Iterator iter = values.keySet().iterator();
        while (iter.hasNext()) {
          Number x = (Number) iter.next();
          Number y = (Number) values.get(x);
          xy[0][count] = x.doubleValue();
          xy[1][count] = y.doubleValue();
          count++;
        }

        xyDataset.addSeries(seriesLabel, xy);
        return xyDataset;
      }
      default:
    }
    return null;
  }

  /**
   * Invokes the dataValues expression once and accepts only an Object[], a List or an
   * IQueryBeanResult. Anything else throws IllegalArgumentException naming its class, or "<null>"
   * if the result is null. Primitive arrays such as int[] are not Object[], so they are rejected
   * too.
   */
  protected Iterator getValueIterator(ChartWidget widget) {
    Object values = getDataValues().invoke(widget);
    Iterator result;
    if (values instanceof Object[]) {
      result = new ArrayIterator(values);
    } else if (values instanceof List) {
      result = ((List) values).iterator();
    } else if (values instanceof IQueryBeanResult) {
      result = ((IQueryBeanResult) values).iterator();
    } else {
      throw new IllegalArgumentException("Unknown values type for data series, expected array, " +
              "List, or Query, got " + (values == null ? "<null>" : values.getClass().getName()));
    }
    return result;
  }

  /**
   * A Number is returned as it is, a Date as a Long of epoch milliseconds, and a String as
   * Double.valueOf of that String. For example, "2.5" gives 2.5, and text that cannot be parsed
   * throws NumberFormatException. A null becomes 0.0, and any other type throws
   * IllegalArgumentException.
   */
  protected Number convertDataValue(Object value) {
    if (value instanceof Number) {
      return (Number) value;
    } else if (value instanceof Date) {
      return new Long(((Date) value).getTime());
    } else if (value instanceof String) {
      return Double.valueOf((String) value);
    } else if (value == null) {
      return new Double(0.0);
    }
    throw new IllegalArgumentException("Data type must be a Number, String or a Date, got " + value.getClass());
  }

  /**
   * Resolves the static type of the dataValues expression and takes its component type. If that
   * type has no component, which shows up as the error type, it throws. If no expression is set,
   * the component type is Object. The result is declared as the symbol "value" and becomes the
   * argument type of the three one-argument expressions. It is also stored for getComponentType.
   */
  @Override
  protected void onPopulateTypes(StandardSymbolTable table) {
    super.onPopulateTypes(table);

    IType componentType;
    BaseMethodCall dataValuesExpression = _dataValues.get();
    if (dataValuesExpression != null) {
      LazyType type = dataValuesExpression.resolveType(table);
      componentType = TypeSystem.getComponentType(type.get());
      if (componentType == TypeSystem.getErrorType()) {
        throw new IllegalArgumentException("Values type must be an array, List, or Query");
      }
    } else {
      componentType = IJavaType.OBJECT;
    }
    table.putSymbol(GosuShop.createSymbol("value", componentType, null));

    _value.setArgType(componentType.getName());
    _seriesLabel.setArgType(componentType.getName());
    _categoryLabel.setArgType(componentType.getName());
    _componentType = componentType;
  }

  /**
   * Returns the error type until onPopulateTypes has stored a component type.
   */
  public IType getComponentType() {
    return _componentType == null
            ? TypeSystem.getErrorType()
            : _componentType;
  }

  public void setUseWholeNumbers(boolean useWholeNumbers) {
    _useWholeNumbers = useWholeNumbers;
  }

  public BaseMethodCall getTickUnit() {
    return _tickUnit.get();
  }

  public void setTickUnit(String tickUnit) {
    _tickUnit.set(tickUnit);
  }

  public BaseMethodCall getUpperBound() {
    return _upperBound.get();
  }

  public void setUpperBound(String upperBound) {
    _upperBound.set(upperBound);
  }

  public BaseMethodCall getLowerBound() {
    return _lowerBound.get();
  }

  public void setLowerBound(String lowerBound) {
    _lowerBound.set(lowerBound);
  }

  public BaseMethodCall getUpperMargin() {
    return _upperMargin.get();
  }

  public void setUpperMargin(String upperMargin) {
    _upperMargin.set(upperMargin);
  }

  public BaseMethodCall getLowerMargin() {
    return _lowerMargin.get();
  }

  public void setLowerMargin(String lowerMargin) {
    _lowerMargin.set(lowerMargin);
  }

  /**
   * The check runs only when this series has a type, its direct parent is a ChartWidgetConfig, and
   * that parent has a type too. A category-code series under an XY-code chart gets an error on the
   * "type" attribute, and so does an XY-code series under a category-code chart. Other codes are
   * not checked. The XY branch falls through into the empty default and does nothing more.
   */
  @Override
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    if (getType() != null && getParent() instanceof ChartWidgetConfig) {
      if (((ChartWidgetConfig) getParent()).getType() != null) {
        // the secondary axis must be of the same kind (category or XY) as the parent chart
        switch (getType().getType()) {
          case 1:
          case 2:
          case 3:
          case 4:
          case 9:
          case 10:
          case 12: {
            switch (((ChartWidgetConfig) getParent()).getType().getType()) {
              case 8:
              case 11:
              case 13:
              case 14:
              case 15:
              case 16: {
                context.addError(this, "Categorical secondary axis can not be used on a non-categorical chart.", "type", null);
              }
            }
          }
          break;
          case 8:
          case 11:
          case 13:
          case 14:
          case 15:
          case 16: {
            switch (((ChartWidgetConfig) getParent()).getType().getType()) {
              case 1:
              case 2:
              case 3:
              case 4:
              case 9:
              case 10:
              case 12: {
                context.addError(this, "Categorical secondary axis can not be used on a non-categorical chart.", "type", null);
              }
            }
          }
          default: {
          }
        }
      }
    }
  }

  public boolean isUseWholeNumbers() {
    return _useWholeNumbers;
  }

  /**
   * Parses the text as a hexadecimal RGB value, so "FF0000" gives opaque red. Text that cannot be
   * parsed throws NumberFormatException straight from this setter.
   */
  public void setRgb(String rgb) {
    _color = new Color(Integer.parseInt(rgb, 16));
  }

  public Color getColor() {
    return _color;
  }
}
