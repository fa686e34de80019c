/*
 * Renders a chart panel widget through an HTML template, passing the template a title, legend
 * settings and a JSON description of the whole chart. populateModel serializes a ChartSpec built
 * from the widget with Jackson. ChartSpec copies the axis settings and, by chart type, turns the
 * widget's DataSeriesElement children (plus any dual axis series) into categorical, continuous or
 * time-series data objects. Each data object keeps one SeriesData per series, in the same order as
 * its value lists, so index i in the values belongs to series i. Jackson names JSON properties
 * after the public getters, so renaming a getter changes the JSON the client reads.
 */
package com.elnovio.pl.web.chart;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elnovio.commons.metadata.MetadataDependencies;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.locale.DisplayKey;
import gw.api.util.UltraFastDateFormat;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;
import gw.api.web.color.GWColor;
import gw.pl.logging.LoggerCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

public class ChartPanelWidgetRenderer<T extends ChartPanelWidget<?>> extends TemplateBasedWidgetRenderer<T> {

  public ChartPanelWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected String getTemplatePath() {
    return "chart/ChartPanelWidgetTemplate";
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model) {
    model.put("title", getWidget().getLabel());
    // A new JSON string is built on every render from the widget's current state.
    model.put("chartJson", createChartJson());

    // A dual legend is requested exactly when the widget has a dual axis.
    model.put("hasDualLegend", getWidget().getDualAxis().isPresent());

    //If we don't have a horizontally displayed legend, don't set the width to anything
    if (isLegendPositionedHorizontally()) {
      model.put("legendWidth", getWidget().getLegendWidth());
    }
  }

  /**
   * Compares the raw legend position string with the names of the left and right enum constants;
   * any other value, including a differently cased one, counts as not horizontal.
   */
  private boolean isLegendPositionedHorizontally() {
    return getWidget().getLegendPosition().equals(ChartPanelWidgetConfig.LegendPosition.left.toString()) ||
          getWidget().getLegendPosition().equals(ChartPanelWidgetConfig.LegendPosition.right.toString());
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    // The suffix is the raw position string, so a position of "right" gives
    // "gw-chart-legend--position-right".
    cssBuilder.addClass("gw-chart-legend--position-" + getWidget().getLegendPosition());
    // Uses the chart type's string form, e.g. a Bar chart gets "gw-Bar-chart".
    cssBuilder.addClass("gw-" + getWidget().getType().toString() + "-chart");
    // gw-interactive is added only when series toggling is allowed.
    cssBuilder.addConditionalClass(getWidget().isSeriesTogglingAllowed(), "gw-interactive");
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.group);
  }

  private String createChartJson() {
    try {
      // A JSON failure is rethrown unchecked, so it aborts the render instead of producing an
      // empty chart.
      return new ObjectMapper().writeValueAsString(new ChartSpec(getWidget()));
    } catch (JsonProcessingException e) {
      throw new RuntimeException("Could not convert chart data to JSON", e);
    }
  }

  /**
   * Lets ChartSpec decide whether to show the no-data message without knowing which concrete data
   * type it built.
   */
  private interface ChartDataObject {
    Boolean isEmptyData();
  }

  /**
   * Snapshot of the widget taken at construction, read by Jackson through its getters.
   */
  private static class ChartSpec {

    private final String _type;
    private final String _title;
    private final DomainAxisSpec _xAxis;
    private final AxisSpec _yAxis;
    private final AxisSpec _dualAxis;
    private final boolean _displayLegend;
    private final boolean _isTileChart;
    private final boolean _isSeriesTogglingAllowed;
    private final int _insetPadding;
    /**
     * Stays null while there is data; set to the localized no-data message only when both the
     * primary and the dual data are empty.
     */
    private String _noData;

    private ChartDataObject _data = null;

    private ChartDataObject _dualData = null;

    public ChartSpec(ChartPanelWidget<?> widget) {
      ChartType chartType = widget.getType();
      _type = chartType.toString();
      _title = widget.getLabel();
      // An absent axis becomes null, which Jackson writes as a null property.
      _xAxis = widget.getDomainAxis().map(DomainAxisSpec::new).orElse(null);
      _yAxis = widget.getRangeAxis().map(AxisSpec::new).orElse(null);
      _dualAxis = widget.getDualAxis().map(AxisSpec::new).orElse(null);
      _displayLegend = widget.isDisplayLegend();
      _isTileChart = widget.isTileChart();
      _isSeriesTogglingAllowed = widget.isSeriesTogglingAllowed();
      _insetPadding = widget.getInsetPadding();

      List<DataSeriesElement> series = widget.getChildren(DataSeriesElement.class);
      // Dispatches on the type's string form, so a ChartType without a case here throws and cannot
      // be rendered.
      switch (_type) {
      case "Area":
      case "Bar":
      case "Donut":
      case "Line":
      case "Pie":
      case "StackedBar":
        _data = new CategoricalData(series, chartType);
        // The dual axis is handled as one extra series with the same chart type.
        widget.getDualAxis().ifPresent(
              dualAxis -> _dualData = new CategoricalData(Arrays.asList(dualAxis), chartType));
        break;
      case "XYLine":
        _data = new ContinuousData(series);
        widget.getDualAxis().ifPresent(
              dualAxis -> _dualData = new ContinuousData(Arrays.asList(dualAxis)));
        break;
      case "TimeSeries":
        _data = new TimeSeriesData(series);
        // Requires a domain axis: _xAxis and the domain axis Optional are both used here without a
        // presence check.
        String dateFormat = generateDateFormattingString((TimeSeriesData) _data, widget);
        _xAxis.setDateFormat(dateFormat);
        // The dual axis shares the x axis date format.
        if (_dualAxis!=null) {
          _dualAxis.setDateFormat(dateFormat);
        }
        widget.getDualAxis().ifPresent(
              dualAxis -> _dualData = new TimeSeriesData(Arrays.asList(dualAxis)));
        break;
      default:
        throw new UnsupportedOperationException("Failed to get DATA for ChartSpec widget id: " + widget.getId());
      }
      // _data is set at this point, because every case that does not throw assigns it.
      if (_data.isEmptyData() && (_dualData == null || _dualData.isEmptyData())) {
        _noData = DisplayKey.get("Web.Charts.NoData");
      }
    }

    public String getType() {
      return _type;
    }

    public String getTitle() {
      return _title;
    }

    public String getNoData() {
      return _noData;
    }

    public AxisSpec getXAxis() {
      return _xAxis;
    }

    public AxisSpec getYAxis() {
      return _yAxis;
    }

    public AxisSpec getDualAxis() {
      return _dualAxis;
    }

    public boolean isDisplayLegend() {
      return _displayLegend;
    }

    public boolean isTileChart() {
      return _isTileChart;
    }

    public boolean isSeriesTogglingAllowed() {
      return _isSeriesTogglingAllowed;
    }

    public int getInsetPadding() {
      return _insetPadding;
    }

    public Object getData() {
      return _data;
    }

    public Object getDualData() {
      return _dualData;
    }

    /**
     * The _data parameter shadows the field of the same name.
     */
    private String generateDateFormattingString(TimeSeriesData _data, ChartPanelWidget<?> widget) {
      Map<Character, String[]> overrides = new HashMap<>();
      Locale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getJavaLocale();

      // Java 'z' is always mapped to D3's "%Z" token.
      overrides.put('z', new String[]{"%Z"});

      // If the earliest and latest values format to the same era (for example both AD), 'G' is
      // replaced by that era's localized text rather than left as a pattern letter.
      if (UltraFastDateFormat.getInstance("G").format(_data.getMinTimeValue()).equals(UltraFastDateFormat.getInstance("G").format(_data.getMaxTimeValue()))) {
        overrides.put('G', new String[]{UltraFastDateFormat.getInstance("G", locale).format(_data.getMinTimeValue())});
      }

      // The Java pattern of the domain axis is turned into a D3 pattern, with the overrides taking
      // precedence for their letters.
      return JavaToD3DateFormatConverter.convert(widget.getDomainAxis().get().getDateFormatPattern(), overrides);
    }
  }

  /**
   * Copies one axis's label, bounds and whole-number flag; bounds are held as Double, so they may
   * be null.
   */
  private static class AxisSpec {

    private final String _label;
    private final Double _lowerBound;
    private final Double _upperBound;
    private final boolean _useWholeNumbers;
    /**
     * Set only for TimeSeries charts; for every other type it remains null.
     */
    private String _dateFormat;

    public AxisSpec(ChartAxis axis) {
      _label = axis.getAxisLabel();
      _lowerBound = axis.getLowerBound();
      _upperBound = axis.getUpperBound();
      _useWholeNumbers = axis.isUseWholeNumbers();
    }

    public String getLabel() {
      return _label;
    }

    public Double getLowerBound() {
      return _lowerBound;
    }

    public Double getUpperBound() {
      return _upperBound;
    }

    public boolean isUseWholeNumbers() {
      return _useWholeNumbers;
    }

    public String getDateFormat() {
      return _dateFormat;
    }

    public void setDateFormat(String dateFormat) {
      this._dateFormat = dateFormat;
    }
  }

  /**
   * Adds label orientation, and is used only for the x axis.
   */
  private static class DomainAxisSpec extends AxisSpec {
    private final String _labelOrientation;

    public DomainAxisSpec(DomainAxisElement axis) {
      super(axis);
      _labelOrientation = axis.getLabelOrientation();
    }

    public String getLabelOrientation() {
      return _labelOrientation;
    }
  }

  /**
   * x and y are untyped: x is a number for XY charts and adjusted epoch milliseconds for time
   * series, while y is the series' number value.
   */
  private static class Point {
    private Object _x;
    private Object _y;

    Point(Object x, Object y) {
      _x = x;
      _y = y;
    }

    public Object getX() {
      return _x;
    }

    public Object getY() {
      return _y;
    }
  }

  private static class SeriesColor {

    private final String _hexColor;
    private final String _className;
    private final String _legendClassName;

    private SeriesColor(GWColor gwColor, String style) {
      // Theme colors get no hex value and rely on the CSS class; other colors send their hex CSS
      // value.
      _hexColor = !gwColor.getGWThemeColorType().isPresent() ? gwColor.getHexCss() : null;
      // style names the CSS property ("fill" or "stroke"); the legend class always uses
      // background-color.
      _className = gwColor.getCssClassForWidgetRenderer(style).orElse(null);
      _legendClassName = gwColor.getCssClassForWidgetRenderer("background-color").orElse(null);
    }

    public String getHexColor() {
      return _hexColor;
    }

    public String getClassName() {
      return _className;
    }

    public String getLegendClassName() {
      return _legendClassName;
    }
  }

  private static class SeriesData {

    private final String _name;
    private final SeriesColor _fill;
    private final List<SeriesColor> _fills;
    private final SeriesColor _stroke;
    private final List<SeriesColor> _strokes;

    /**
     * Both the single color and the per-value color lists are captured; either may be absent or
     * empty.
     */
    public SeriesData(ChartDataSeries dataSeriesElement) {
      _name = dataSeriesElement.getSeriesLabel();
      _fill = dataSeriesElement.getFillColor()
            .map(gwColor -> new SeriesColor(gwColor, "fill"))
            .orElse(null);
      _fills = dataSeriesElement.getFillColors()
            .stream()
            .map(gwColor -> new SeriesColor(gwColor, "fill"))
            .collect(Collectors.toList());
      _stroke = dataSeriesElement.getStrokeColor()
            .map(gwColor -> new SeriesColor(gwColor, "stroke"))
            .orElse(null);
      _strokes = dataSeriesElement.getStrokeColors()
            .stream()
            .map(gwColor -> new SeriesColor(gwColor, "stroke"))
            .collect(Collectors.toList());
    }

    public String getName() {
      return _name;
    }

    public SeriesColor getFill() {
      return _fill;
    }

    public List<SeriesColor> getFills() {
      return _fills;
    }

    public SeriesColor getStroke() {
      return _stroke;
    }

    public List<SeriesColor> getStrokes() {
      return _strokes;
    }

    public boolean isColorSet() {
      // True only when fill and stroke are both set in one form: a fill with no stroke, or a fill
      // list with an empty stroke list, gives false.
      return (_fill != null && _stroke != null) || (!_fills.isEmpty() && !_strokes.isEmpty());
    }
  }

  /**
   * XY data: one list of points per series, with x converted to a number.
   */
  private static class ContinuousData implements ChartDataObject {

    private final List<SeriesData> _series = new ArrayList<>();
    private final List<List<Point>> _seriesValues = new ArrayList<>();

    public ContinuousData(List<? extends ChartDataSeries> data) {
      for (ChartDataSeries series : data) {
        _series.add(new SeriesData(series));
        List<Point> xyValuesForSeries = new ArrayList<>();
        for (Object value : series.getValues()) {
          xyValuesForSeries.add(new Point(series.getXValueAsNumber(value), series.getNumberValue(value)));
        }
        _seriesValues.add(xyValuesForSeries);
      }
    }

    public List<SeriesData> getSeries() {
      return _series;
    }

    public List<List<Point>> getSeriesValues() {
      return _seriesValues;
    }

    @Override
    public Boolean isEmptyData() {
      // Also true when there are no series at all, since allMatch on an empty stream is true.
      return _seriesValues.stream().allMatch(p -> p.isEmpty());
    }
  }

  private static class TimeSeriesData implements ChartDataObject {

    private long _minTimeValue;
    private long _maxTimeValue;
    private final List<SeriesData> _series = new ArrayList<>();
    private final List<List<Point>> _seriesValues = new ArrayList<>();

    public TimeSeriesData(List<? extends ChartDataSeries> data) {
      long minTimeAcrossSeries = Long.MAX_VALUE;
      long maxTimeAcrossSeries = Long.MIN_VALUE;
      // Uses the JVM default time zone, not the user's locale.
      TimeZone timeZone = TimeZone.getDefault();


      for (ChartDataSeries series : data) {
        _series.add(new SeriesData(series));
        List<Point> dateValuesForSeries = new ArrayList<>();
        for (Object value : series.getValues()) {
          Date dateValue = series.getDateValue(value);
          // Values with a null date are dropped, so that series gets fewer points.
          if (dateValue != null) {
            long milli = dateValue.getTime();
            // Shifts each instant by the zone offset, so the client can read it as UTC and still
            // show local wall-clock time; at UTC+2, 3,600,000 ms becomes 10,800,000 ms.
            milli += timeZone.getOffset(milli);
            if (milli < minTimeAcrossSeries) {
              minTimeAcrossSeries = milli;
            }
            if (milli > maxTimeAcrossSeries) {
              maxTimeAcrossSeries = milli;
            }
            dateValuesForSeries.add(new Point(milli, series.getNumberValue(value)));
          }
        }
        _seriesValues.add(dateValuesForSeries);
      }
      // With no dated values, min stays Long.MAX_VALUE and max stays Long.MIN_VALUE.
      _minTimeValue = minTimeAcrossSeries;
      _maxTimeValue = maxTimeAcrossSeries;
    }

    public List<SeriesData> getSeries() {
      return _series;
    }

    public List<List<Point>> getSeriesValues() {
      return _seriesValues;
    }

    public long getMinTimeValue() {
      return _minTimeValue;
    }

    public long getMaxTimeValue() {
      return _maxTimeValue;
    }

    @Override
    public Boolean isEmptyData() {
      return _seriesValues.stream().allMatch(p -> p.isEmpty());
    }
  }

  /**
   * Builds a category-by-series matrix: each row holds one category's values, one column per
   * series, with 0 filled in where a series lacks that category.
   */
  protected static class CategoricalData implements ChartDataObject {

    /**
     * Maps each category name to its row index; insertion order keeps categories in first-seen
     * order.
     */
    private final Map<String, Integer> _categoryNames = new LinkedHashMap<>();
    private final List<SeriesData> _series = new ArrayList<>();
    private final List<List<Number>> _valuesPerCategory = new ArrayList<>();

    public CategoricalData(List<? extends ChartDataSeries> data, ChartType chartType) {
      for (ChartDataSeries series : data) {
        int seriesIndex = _series.size();
        _series.add(new SeriesData(series));
        for (Object value : series.getValues()) {
          String category = series.getCategoryLabel(value);
          // Values with a null category are skipped with a warning and take up no row.
          if (category != null) {
            Number categoryValue = series.getNumberValue(value);
            addCategoryValue(seriesIndex, category, categoryValue);
          } else {
            LoggerCategory.CONFIG.warn(
                  "Null category label encountered in series: " + series.getSeriesLabel());
          }
        }
      }
      // Pads rows whose trailing series had no value for them, so every row ends with one entry
      // per series.
      for (List<Number> categoryValues : _valuesPerCategory) {
        ensureHaveValuesForAllSeries(categoryValues, _series.size());
      }
    }

    public Collection<String> getCategories() {
      return _categoryNames.keySet();
    }

    public List<SeriesData> getSeries() {
      return _series;
    }

    public List<List<Number>> getValuesPerCategory() {
      return _valuesPerCategory;
    }

    private void addCategoryValue(int seriesIndex, String category, Number categoryValue) {
      // A new category gets the next index (the current map size); a category that is already
      // known reuses its row.
      int categoryIndex = _categoryNames.computeIfAbsent(category, c -> _categoryNames.size());
      List<Number> categoryValues = getCategoryValues(categoryIndex);
      // Pads the row up to this series' column first; if series 0 has A and B, series 1 has only B
      // and series 2 has A, then A becomes [a0, 0, a2] and the final loop makes B [b0, b1, 0].
      ensureHaveValuesForAllSeries(categoryValues, seriesIndex);
      categoryValues.add(categoryValue);
    }

    /**
     * Indices are handed out one after another, so a new category's index always equals the row
     * count; a larger index throws.
     */
    private List<Number> getCategoryValues(int categoryIndex) {
      if (categoryIndex < _valuesPerCategory.size()) {
        return _valuesPerCategory.get(categoryIndex);
      } else if (categoryIndex > _valuesPerCategory.size()) {
        throw new IllegalArgumentException(String.format(
              "Unexpected category index %d when matrix size is %d", categoryIndex, _valuesPerCategory.size()));
      } else {
        List<Number> categoryValues = new ArrayList<>();
        _valuesPerCategory.add(categoryValues);
        return categoryValues;
      }
    }

    /**
     * Appends Integer zeros until the row has seriesIndex entries; it never removes any.
     */
    private void ensureHaveValuesForAllSeries(List<Number> categoryValues, int seriesIndex) {
      while (categoryValues.size() < seriesIndex) {
        categoryValues.add(0);
      }
    }

    private boolean isRoundChart(ChartType chartType) {
      return chartType == ChartType.PIE || chartType == ChartType.DONUT;
    }

    @Override
    public Boolean isEmptyData() {
      // Empty when no value with a non-null category was added.
      return _valuesPerCategory.isEmpty();
    }

  }
}
