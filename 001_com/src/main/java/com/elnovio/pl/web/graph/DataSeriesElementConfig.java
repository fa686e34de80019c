/*
 * Holds the configuration of one chart data series as a group of expressions. Each expression is
 * evaluated against every element of the collection that the dataValues expression returns. During
 * type population, the element type of that collection becomes the argument type of every
 * per-element expression, and Gantt charts also require the value expression to return a Date
 * array. At render time, the addTo methods walk the elements through getValueIterator, turn
 * results into numbers with convertDataValue, and fill the matching JFreeChart dataset.
 * getComponentType returns null until onPopulateTypes has run.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.PCFVerificationContextImpl;
import com.elnovio.pl.web.config.codegen.method.BaseMethodCall;
import com.elnovio.pl.web.config.codegen.method.NoArgExpression;
import com.elnovio.pl.web.config.codegen.method.NoArgExpressionAsObject;
import com.elnovio.pl.web.config.codegen.method.OneArgExpression;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.iterator.IteratorWidgetConfig;
import com.elnovio.util.StringUtil;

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

import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.iterators.ArrayIterator;
import org.apache.commons.collections.map.ListOrderedMap;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.gantt.Task;
import org.jfree.data.gantt.TaskSeries;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.statistics.BoxAndWhiskerItem;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.time.SimpleTimePeriod;
import org.jfree.data.xy.DefaultXYDataset;

public class DataSeriesElementConfig extends PCFElementConfig {
  /* Expression for getting values array, List, or Query */
  private NoArgExpression _dataValues =
    new NoArgExpressionAsObject(this, "dataValues");

  /* Expressions for getting xValue, label, categoryLabel, and value from each value returned by dataValues */
  private OneArgExpression _label =
    new OneArgExpression(this, "label", "String", "value", "Object");
  private OneArgExpression _xValue =
    new OneArgExpression(this, "xValue", "Object", "value", "Object");
  private OneArgExpression _categoryLabel =
    new OneArgExpression(this, "categoryLabel", "String", "value", "Object");
  private OneArgExpression _value =
    new OneArgExpression(this, "value", "Object", "value", "Object");
  private OneArgExpression _percentComplete =
      new OneArgExpression(this, "percentComplete", "Number", "value", "Object");

  /* Expressions for getting statistical data */
  private OneArgExpression _mean = new OneArgExpression(this, "mean", "Number", "value", "Object");
  private OneArgExpression _median = new OneArgExpression(this, "median", "Number", "value", "Object");
  private OneArgExpression _min = new OneArgExpression(this, "min", "Number", "value", "Object");
  private OneArgExpression _max = new OneArgExpression(this, "max", "Number", "value", "Object");
  private OneArgExpression _firstQuartile = new OneArgExpression(this, "firstQuartile", "Number", "value", "Object");
  private OneArgExpression _thirdQuartile = new OneArgExpression(this, "thirdQuartile", "Number", "value", "Object");

  /**
   * Stays null until setRgb is called, so callers of getColor must handle a missing color.
   */
  private java.awt.Color _color = null;

  /**
   * Set only by onPopulateTypes; it is IJavaType.OBJECT when no dataValues expression is
   * configured.
   */
  private IType _componentType;

  public BaseMethodCall getXValue() {
    return _xValue.get();
  }

  public void setXValue(String xValue) {
    _xValue.set(xValue);
  }

  public BaseMethodCall getPercentComplete() {
    return _percentComplete.get();
  }

  public void setPercentComplete(String s) {
    _percentComplete.set(s);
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

  public BaseMethodCall getLabel() {
    return _label.get();
  }

  public void setLabel(String label) {
    _label.set(label);
  }

  public BaseMethodCall getValue() {
    return _value.get();
  }

  public void setValue(String value) {
    _value.set(value);
  }

  public BaseMethodCall getMin() {
    return _min.get();
  }

  public void setMin(String min) {
    _min.set(min);
  }

  public BaseMethodCall getMax() {
    return _max.get();
  }

  public void setMax(String max) {
    _max.set(max);
  }

  public BaseMethodCall getFirstQuartile() {
    return _firstQuartile.get();
  }

  public void setFirstQuartile(String firstQuartile) {
    _firstQuartile.set(firstQuartile);
  }

  public BaseMethodCall getThirdQuartile() {
    return _thirdQuartile.get();
  }

  public void setThirdQuartile(String thirdQuartile) {
    _thirdQuartile.set(thirdQuartile);
  }

  public BaseMethodCall getMean() {
    return _mean.get();
  }

  public void setMean(String label) {
    _mean.set(label);
  }

  public BaseMethodCall getMedian() {
    return _median.get();
  }

  public void setMedian(String median) {
    _median.set(median);
  }

  public Color getColor() {
    return _color;
  }

  /**
   * Parses the text as a base-16 RGB integer; for example "FF8000" gives red 255, green 128, blue
   * 0. Text that is not hex throws NumberFormatException.
   */
  public void setRgb(String rgb) {
    _color = new Color(Integer.parseInt(rgb, 16));
  }

  /**
   * Yields null when no categoryLabel expression is configured, instead of failing.
   */
  private String getCategoryLabel(ChartWidget widget, Object value) {
    BaseMethodCall expr = this.getCategoryLabel();
    return expr == null ? null : StringUtil.asStringOrNull(expr.invoke(widget, value));
  }

  private String getSeriesLabel(ChartWidget widget, Object value) {
    BaseMethodCall expr = this.getLabel();
    return expr == null ? null : StringUtil.asStringOrNull(expr.invoke(widget, value));
  }

  /**
   * The value expression must return a Date array holding start then end; any other result type
   * fails the cast with ClassCastException.
   */
  private Date[] getTimePeriodValue(BaseMethodCall expr, ChartWidget widget, Object value) {
    return expr == null ? null : (Date[])expr.invoke(widget, value);
  }

  /**
   * Builds a single TaskSeries in which elements that share a category label are merged under the
   * task created first for that label.
   */
  public void addToTaskDataset(TaskSeriesCollection taskDataset, ChartWidget widget) {
    Iterator it = getValueIterator(widget);
    // Keeps insertion order, so tasks are listed in the order their description first appears.
    ListOrderedMap taskMap = new ListOrderedMap(); // need to preserve the original ordering
    while (it.hasNext()) {
      Object value = it.next();
      String taskDescription = getCategoryLabel(widget, value);
      Date[] timePeriod = getTimePeriodValue(this.getValue(), widget, value);
      // Index 0 is the start and index 1 is the end; a missing value expression or a shorter array
      // fails here.
      Task task = new Task(taskDescription, new SimpleTimePeriod(timePeriod[0], timePeriod[1]));
      BaseMethodCall percentComplete = getPercentComplete();
      if (percentComplete != null)
        task.setPercentComplete(convertDataValue(percentComplete.invoke(widget, value)).doubleValue());

      Task oldTask = (Task)taskMap.get(taskDescription);
      if (oldTask != null) {
        // On the first repeat of a description, the existing task is added as its own subtask
        // before the new one. This way both the original and the new period appear among its
        // subtasks; for example A(1-3) then A(5-7) leaves A with subtasks A and A(5-7).
        if (oldTask.getSubtaskCount() == 0) {
          // generating subtask for one to one connecting task
          oldTask.addSubtask(oldTask);
        }
        oldTask.addSubtask(task);
      } else {
        taskMap.put(taskDescription, task);
      }
    }

    // The label expression is evaluated with a null argument here, so it must tolerate null.
    TaskSeries s = new TaskSeries(getSeriesLabel(widget, null));
    MapIterator mIt = taskMap.mapIterator();
    while (mIt.hasNext()) {
      mIt.next();
      s.add((Task)mIt.getValue());
    }
    taskDataset.add(s);
  }

  /**
   * Only the first element is read; an empty collection yields null.
   */
  public Number getFirstDataValue(ChartWidget widget) {
    Iterator it = getValueIterator(widget);
    return it.hasNext() ? convertDataValue(getValue().invoke(widget, it.next())) : null;
  }

  /**
   * Returns null for an empty collection. Otherwise it returns the label of the first element;
   * verification reports an error when no label expression is set.
   */
  public String getFirstDataLabel(ChartWidget widget) {
    Iterator it = getValueIterator(widget);
    return it.hasNext() ? StringUtil.asStringOrEmpty(getLabel().invoke(widget, it.next())) : null;
  }

  /**
   * Each element contributes one cell, keyed by its series label and category label; a label stays
   * null when its expression is absent.
   */
  public void addToCategoryDataset(DefaultCategoryDataset categoryDataset, ChartWidget widget) {
    Iterator it = getValueIterator(widget);
    while (it.hasNext()) {
      Object value = it.next();

      String seriesLabel = null;
      if (getLabel() != null) {
        seriesLabel = (String)getLabel().invoke(widget, value);
      }
      String categoryLabel = null;
      if (getCategoryLabel() != null)
        categoryLabel = (String)getCategoryLabel().invoke(widget, value);

      Number yValue = convertDataValue(getValue().invoke(widget, value));

      categoryDataset.addValue(yValue, seriesLabel, categoryLabel);
    }
  }

  public void addToPieDataset(DefaultPieDataset pieDataset, ChartWidget widget) {
    Iterator it = getValueIterator(widget);
    while (it.hasNext()) {
      Object value = it.next();

      String seriesLabel = null;
      if (getLabel() != null)
        seriesLabel = (String)getLabel().invoke(widget, value);

      Number slice = convertDataValue(getValue().invoke(widget, value));

      // A repeated label replaces the earlier slice instead of adding a second one.
      pieDataset.setValue(seriesLabel, slice);
    }
  }

  // note: in the invocation to addSeries, the outer array has the "x" series in [0] and the "y" series in [1],
  // and the inner array contains the x or y values for the corresponding series
  public void addToXYDataset(DefaultXYDataset dataset, ChartWidget widget) {
    // Keyed by x, so points come out sorted ascending by x and a repeated x keeps only the last y.
    // For example, (2,5), (1,3), (2,8) become x [1,2] and y [3,8].
    TreeMap<Number, Number>  values = new TreeMap<Number, Number>();
    String seriesLabel = "";
    Iterator it = getValueIterator(widget);
    while (it.hasNext()) {
      Object value = it.next();
      // The series ends up named after the last element's label; it stays "" when there is no
      // label expression or the collection is empty.
      if (getLabel() != null) seriesLabel = (String)getLabel().invoke(widget, value);

      values.put(convertDataValue(getXValue().invoke(widget, value)).doubleValue(),
          convertDataValue(getValue().invoke(widget, value)));
    }
    int count = 0;
    // Row 0 holds the x values and row 1 the y values; an empty collection produces two
    // zero-length rows.
    double [][] xy = new double[2][values.size()];
    for (Number x : values.keySet()) {
      Number y = values.get(x);
      xy[0][count] = x.doubleValue();
      xy[1][count] = y.doubleValue();
      count++;
    }

    dataset.addSeries(seriesLabel, xy);
  }


  public void addToBoxAndWhiskerDataset(DefaultBoxAndWhiskerCategoryDataset dataset, ChartWidget widget) {
    Iterator it = getValueIterator(widget);
    while (it.hasNext()) {
      Object value = it.next();

      Number mean = null;
      Number median = null;
      Number min = null;
      Number max = null;
      Number firstQ = null;
      Number thirdQ = null;

      // Unlike the statistics below, the label and category expressions are invoked without a null
      // check.
      String seriesLabel = (String)getLabel().invoke(widget, value);
      String categoryLabel = (String)getCategoryLabel().invoke(widget, value);
      if (getMean() != null) mean = (Number)getMean().invoke(widget, value);
      if (getMedian() != null) median = (Number)getMedian().invoke(widget, value);
      if (getMin() != null) min = (Number)getMin().invoke(widget, value);
      if (getMax() != null) max = (Number)getMax().invoke(widget, value);
      if (getFirstQuartile() != null) firstQ = (Number)getFirstQuartile().invoke(widget, value);
      if (getThirdQuartile() != null) thirdQ = (Number)getThirdQuartile().invoke(widget, value);

      // Items lacking min or max are dropped. min and max fill both the regular-value bounds and
      // the outlier bounds, and no outlier list is given.
      if (min != null && max != null)
        dataset.add(new BoxAndWhiskerItem(mean, median, firstQ, thirdQ, min, max, min, max, null), seriesLabel, categoryLabel);
    }
  }

  /**
   * Returns the type of the nearest ChartWidgetConfig ancestor, or null when there is none.
   */
  private ChartType getChartType() {
    ChartWidgetConfig chartConfig = PCFElementConfigFindUtil.findAncestor(this, ChartWidgetConfig.class);
    return chartConfig == null ? null : chartConfig.getType();
  }

  protected void onPopulateTypes(StandardSymbolTable table) {
    super.onPopulateTypes(table);
    BaseMethodCall dataValuesExpression = this._dataValues.get();
    IType componentType;
    if (dataValuesExpression != null) {
      LazyType type = dataValuesExpression.resolveType(table);
      // Derives the element type from the static type of dataValues; the error type means it is
      // not an array, List, or Query.
      componentType = IteratorWidgetConfig.getComponentTypeFromIteratorDataType((IType)type.get());
      if (componentType == TypeSystem.getErrorType()) {
        addPrecompileError(
          "dataValues type must be an array, List, or Query",
          null);
      }
    } else {
      componentType = IJavaType.OBJECT;
    }

    // Registers "value" so the per-element expressions can refer to the current element under that
    // name.
    table.putSymbol(GosuShop.createSymbol("value", componentType, null));

    this._value.setArgType(componentType.getName());
    // Gantt charts need a Date array because addToTaskDataset casts the result to one.
    if (getChartType() == ChartType.GANTT)
      _value.setReturnType(Date.class.getName() + "[]");
    this._label.setArgType(componentType.getName());
    this._categoryLabel.setArgType(componentType.getName());
    this._mean.setArgType(componentType.getName());
    this._median.setArgType(componentType.getName());
    this._min.setArgType(componentType.getName());
    this._max.setArgType(componentType.getName());
    this._firstQuartile.setArgType(componentType.getName());
    this._thirdQuartile.setArgType(componentType.getName());
    this._xValue.setArgType(componentType.getName());
    this._percentComplete.setArgType(componentType.getName());
    // Kept so getComponentType can expose the element type after population.
    this._componentType = componentType;
  }

  public IType getComponentType() {
    return this._componentType;
  }

  /**
   * A data series without a label expression is reported as a verification error.
   */
  protected void onVerifyWithTypesPopulated(PCFVerificationContextImpl context) {
    super.onVerifyWithTypesPopulated(context);
    if (getLabel() == null) {
      context.addError(this, "DataSeriesElement must specify a non-empty label", null);
    }
  }

  @SuppressWarnings( { "unchecked" })
  private Iterator getValueIterator(ChartWidget widget) {
    Object o;
    Object values = getDataValues().invoke(widget);

    if (values instanceof Object[]) {
      o = new ArrayIterator(values);
    } else if (values instanceof List) {
      o = ((List)values).iterator();
    } else if (values instanceof IQueryBeanResult) {
      o = ((IQueryBeanResult)values).iterator();
    } else {
      throw new IllegalArgumentException("Unknown values type for data series, expected array, List, or Query, got " + (values == null ? "<null>" : values.getClass().getName()));
    }

    return (Iterator) o;
  }


  /**
   * Numbers pass through unchanged and Dates become epoch milliseconds. Strings are parsed as
   * doubles (for example "2.5" gives 2.5, and bad text throws NumberFormatException), and null
   * counts as 0.0.
   */
  protected Number convertDataValue(Object o) {
    if (o instanceof Number) {
      return (Number) o;
    } else if (o instanceof Date) {
      return ((Date) o).getTime();
    } else if (o instanceof String) {
      return Double.valueOf((String) o);
    } else if (o == null) {
      return 0.0;
    } else {
      throw new IllegalArgumentException("Data type must be a Number, String or a Date, got " + o.getClass());
    }
  }

  class ToolTipGenerator extends StandardCategoryToolTipGenerator {
    public String generateToolTip(CategoryDataset categoryDataset, int series, int category) {
      return "My Custom Tooltip!";
    }
  }
}
