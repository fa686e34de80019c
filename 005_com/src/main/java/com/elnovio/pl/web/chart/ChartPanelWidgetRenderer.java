/*
 * Renders a chart panel widget through a template: populateModel fills the title, a JSON chart
 * description and legend settings, and buildExtraElementCssClasses adds classes for legend
 * position, chart type and interactivity. The JSON comes from a ChartSpec built from the widget
 * and serialized by Jackson through its public getters, so the getters of the nested spec classes
 * define the JSON shape. ChartSpec picks one of three data shapes by chart type: CategoricalData,
 * a category-by-series matrix; ContinuousData, numeric x/y points; or TimeSeriesData, date/value
 * points plus the date range used to build the axis date format. A dual axis, when present,
 * supplies both a second axis spec and a second data set.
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
import java.util.stream.Collectors;

public class ChartPanelWidgetRenderer<T extends ChartPanelWidget<?>> extends TemplateBasedWidgetRenderer<T> {

    public ChartPanelWidgetRenderer(RenderContext context, T widget) {
        super(context, widget);
    }

    /**
     * Path of the template this renderer fills; populateModel supplies the model keys it reads.
     */
    @Override
    protected String getTemplatePath() {
        return "chart/ChartPanelWidgetTemplate";
    }

    @Override
    protected void populateModel(HtmlTemplate.Model model) {
        model.put("title", getWidget().getLabel());
        // Built anew on each call; a serialization failure surfaces here as a RuntimeException
        // from createChartJson.
        model.put("chartJson", createChartJson());
        // True exactly when the widget has a dual axis, the same condition under which ChartSpec
        // fills its dual data.
        model.put("hasDualLegend", getWidget().getDualAxis().isPresent());

        // legendWidth is only used for horizontally positioned legends (left/right)
        if (isLegendPositionedHorizontally()) {
            model.put("legendWidth", getWidget().getLegendWidth());
        }
    }

    /**
     * Compares the widget's legend position string with the names of the left and right enum
     * constants; any other position string gives false.
     */
    private boolean isLegendPositionedHorizontally() {
        return getWidget().getLegendPosition().equals(ChartPanelWidgetConfig.LegendPosition.left.toString())
               || getWidget().getLegendPosition().equals(ChartPanelWidgetConfig.LegendPosition.right.toString());
    }

    @Override
    protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
        super.buildExtraElementCssClasses(cssBuilder);
        // Appends the raw position string, so position left yields gw-chart-legend--position-left.
        cssBuilder.addClass("gw-chart-legend--position-" + getWidget().getLegendPosition());
        // Uses the chart type's string form verbatim, so a type whose string form is Bar gives
        // gw-Bar-chart.
        cssBuilder.addClass("gw-" + getWidget().getType().toString() + "-chart");
        cssBuilder.addConditionalClass(getWidget().isSeriesTogglingAllowed(), "gw-interactive");
    }

    /**
     * Serializes a fresh ChartSpec with a new ObjectMapper and wraps the checked
     * JsonProcessingException in an unchecked one, so populateModel needs no throws clause.
     */
    private String createChartJson() {
        try {
            return new ObjectMapper().writeValueAsString(new ChartSpec(getWidget()));
        } catch (JsonProcessingException e) {
            throw new RuntimeException("Could not convert chart data to JSON", e);
        }
    }

    /**
     * Snapshot of the widget's settings and data taken once in the constructor; each public getter
     * becomes a JSON property when the renderer serializes it.
     */
    @SuppressWarnings({"UnusedDeclaration", "MismatchedReadAndWriteOfArray"})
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
        // Stays null unless both the main and the dual data turn out empty; it then holds the
        // localized no-data message.
        private String _noData;
        private ChartDataObject _data = null;
        private ChartDataObject _dualData = null;

        public ChartSpec(final ChartPanelWidget<?> widget) {
            final ChartType chartType = widget.getType();
            _type = chartType.toString();
            _title = widget.getLabel();
            // Each axis spec is null when the widget has no such axis, and the default
            // ObjectMapper writes it as JSON null.
            _xAxis = widget.getDomainAxis().map(DomainAxisSpec::new).orElse(null);
            _yAxis = widget.getRangeAxis().map(AxisSpec::new).orElse(null);
            _dualAxis = widget.getDualAxis().map(AxisSpec::new).orElse(null);
            _displayLegend = widget.isDisplayLegend();
            _isTileChart = widget.isTileChart();
            _isSeriesTogglingAllowed = widget.isSeriesTogglingAllowed();
            _insetPadding = widget.getInsetPadding();
            // Only DataSeriesElement children feed the main data; the dual axis object is wrapped
            // in a one-element list and serves as its own data series.
            final List<DataSeriesElement> series = widget.getChildren(DataSeriesElement.class);
            // Dispatches on the type's string form, which must equal one of these names (the
            // ChartType keys) or construction fails with UnsupportedOperationException naming the
            // widget id.
            switch (_type) {
                case "Pie":
                case "Bar":
                case "Line":
                case "Area":
                case "StackedBar":
                case "Donut":
                    _data = new CategoricalData(series, chartType);
                    // The dual data uses the same categorical layout and chart type as the main
                    // data, built from the single dual series.
                    widget.getDualAxis().ifPresent((dualAxis) -> _dualData =  new CategoricalData((Arrays.asList(dualAxis)), chartType));
                    break;
                case "XYLine":
                    _data = new ContinuousData(series);
                    widget.getDualAxis().ifPresent((dualAxis) -> _dualData = new ContinuousData((Arrays.asList(dualAxis))));
                    break;
                case "TimeSeries":
                    _data = new TimeSeriesData(series);
                    // Must run after _data is built because it reads its min and max times; the
                    // format comes from the main series only and is then shared by the x axis and,
                    // when present, the dual axis so both show dates alike.
                    final String dateFormat = generateDateFormattingString((TimeSeriesData) _data, widget);
                    _xAxis.setDateFormat(dateFormat);
                    if (_dualAxis != null) {
                        _dualAxis.setDateFormat(dateFormat);
                    }
                    widget.getDualAxis().ifPresent((dualAxis) -> _dualData = new TimeSeriesData((Arrays.asList(dualAxis))));
                    break;
                default:
                    throw new UnsupportedOperationException("Failed to get DATA for ChartSpec widget id: " + widget.getId());
            }
            // Runs after the switch so both data sets exist; a missing dual data set counts as
            // empty. Example: main data with no categories and no dual axis yields the no-data
            // message.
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

        // Declared as Object so Jackson serializes by runtime class, emitting the properties of
        // whichever data class the constructor chose.
        public Object getData() {
            return _data;
        }

        public Object getDualData() {
            return _dualData;
        }

        // Converts the domain axis's Java date pattern into the format string sent to the chart,
        // passing per-letter overrides to JavaToD3DateFormatConverter. Letter z always maps to %Z.
        // Letter G is replaced by fixed text only when the earliest and latest timestamps format
        // to the same era; the era is compared without a locale, but the replacement text is
        // formatted in the current user's locale.
        private String generateDateFormattingString(TimeSeriesData data, ChartPanelWidget<?> widget) {
            Map<Character, String[]> overrides = new HashMap<>();
            Locale locale = MetadataDependencies.getCurrentLocaleProvider().getCurrentLocale().getJavaLocale();
            
            overrides.put('z', new String[] {"%Z"});
            
            //If all values in data lie in the same AD/BC era, the era is rendered as fixed localized text
            if(UltraFastDateFormat.getInstance("G").format(data.getMinTimeValue()).equals(UltraFastDateFormat.getInstance("G").format(data.getMaxTimeValue()))) {
              overrides.put('G', new String[]{UltraFastDateFormat.getInstance("G", locale).format(data.getMinTimeValue())});
            }
            
            return JavaToD3DateFormatConverter.convert(widget.getDomainAxis().get().getDateFormatPattern(), overrides);
        }
    }

    /**
     * JSON form of one axis: label, numeric bounds, whole-number flag, and a date format that only
     * the TimeSeries path sets, so for other chart types getDateFormat returns null.
     */
    @SuppressWarnings({"UnusedDeclaration", "MismatchedReadAndWriteOfArray"})
    private static class AxisSpec {
        private final String _label;
        private final Double _lowerBound;
        private final Double _upperBound;
        private final boolean _useWholeNumbers;
        private String _dateFormat;

        public AxisSpec(final ChartAxis axis) {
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
            _dateFormat = dateFormat;
        }
    }

    /**
     * Adds the label orientation, which DomainAxisElement defaults to Horizontal; the x axis
     * always uses this subclass while the y and dual axes use plain AxisSpec.
     */
    @SuppressWarnings({"UnusedDeclaration", "MismatchedReadAndWriteOfArray"})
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
     * One plotted value: x is a Number for XYLine data and a Date for time series, y is the
     * converted numeric value. Under Jackson's default settings a Date is written as epoch
     * milliseconds.
     */
    private static class Point {
        private Object _x;
        private Object _y;

        Point(final Object x, final Object y) {
            _x = x;
            _y = y;
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public Object getX() {
            return _x;
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public Object getY() {
            return _y;
        }
    }

    /**
     * Colour of one series for one use, fill or stroke; a theme colour travels only as CSS
     * classes, while any other colour also carries its hex value.
     */
    private static class SeriesColor {
        /**
         * A color expressed in Hex/RGB values.
         * Null if a theme color is set.
         */
        private final String _hexColor;

        /**
         * An override css class to apply.
         */
        private final String _className;

        /**
         * A legend css class to apply.
         */
        private final String _legendClassName;

        private SeriesColor(final GWColor gwColor, final String style) {
            // The hex value is left out whenever a theme colour type is present, leaving the CSS
            // class to carry the colour.
            _hexColor = !gwColor.getGWThemeColorType().isPresent() ? gwColor.getHexCss() : null;
            // Class for the requested style, fill or stroke; the legend class below always uses
            // background-color whatever the style.
            _className = gwColor.<String>getCssClassForWidgetRenderer(style).orElse(null);
            //for legend
            _legendClassName = gwColor.<String>getCssClassForWidgetRenderer("background-color").orElse(null);
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public String getHexColor() {
            return _hexColor;
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public String getClassName() {
            return _className;
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public String getLegendClassName() {
            return _legendClassName;
        }
    }

    /**
     * Label and colours of one series. For a DataSeriesElement, the single colour is set only when
     * the colour expression yields a GWColor and the list only when it yields a List.
     */
    @SuppressWarnings({"MethodReturnAlwaysConstant", "NonConstantFieldWithUpperCaseName"})
    private static class SeriesData {
        private final String _name;
        private final SeriesColor _fill;
        private final List<SeriesColor> _fills;
        private final SeriesColor _stroke;
        private final List<SeriesColor> _strokes;

        public SeriesData(final ChartDataSeries dataSeriesElement) {
            _name = dataSeriesElement.getSeriesLabel();
            _fill = (SeriesColor) dataSeriesElement.getFillColor().map((gwColor) -> new SeriesColor(gwColor, "fill")).orElse(null);
            _fills = dataSeriesElement.getFillColors().stream().map((gwColor) -> new SeriesColor(gwColor, "fill")).collect(Collectors.toList());
            _stroke = (SeriesColor) dataSeriesElement.getStrokeColor().map((gwColor) -> new SeriesColor(gwColor, "stroke")).orElse(null);
            _strokes = dataSeriesElement.getStrokeColors().stream().map((gwColor) -> new SeriesColor(gwColor, "stroke")).collect(Collectors.toList());
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public String getName() {
            return _name;
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public SeriesColor getFill() {
            return _fill;
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public List<SeriesColor> getFills() {
            return _fills;
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public SeriesColor getStroke() {
            return _stroke;
        }

        @SuppressWarnings("MethodReturnAlwaysConstant")
        public List<SeriesColor> getStrokes() {
            return _strokes;
        }

        @SuppressWarnings("UnusedDeclaration")
        public boolean isColorSet() {
            // True only when fill and stroke are both present in the same form. Example: a single
            // fill with no stroke and empty lists gives false; non-empty fill and stroke lists
            // give true.
            return (_fill != null && _stroke != null) || (!_fills.isEmpty() && !_strokes.isEmpty());
        }
    }

    @SuppressWarnings({"MethodReturnAlwaysConstant", "NonConstantFieldWithUpperCaseName"})
    private static class ContinuousData implements ChartDataObject {
        private final List<SeriesData> _series;
        private final List<List<Point>> _seriesValues;

        public ContinuousData(final List<? extends ChartDataSeries> data) {
            _series = new ArrayList<>();
            _seriesValues = new ArrayList<>();

            for (final ChartDataSeries series : data) {
                _series.add(new SeriesData(series));
                List xyValuesForSeries = new ArrayList<>();
                for (final Object value : series.getValues()) {
                    // Each value becomes a point from the series' x and y converters; a null x is
                    // kept rather than skipped.
                    xyValuesForSeries.add(new Point(series.getXValueAsNumber(value), series.getNumberValue(value)));
                }
                _seriesValues.add(xyValuesForSeries);
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        public List<SeriesData> getSeries() {
            return _series;
        }

        @SuppressWarnings("UnusedDeclaration")
        public List<List<Point>> getSeriesValues() {
            return _seriesValues;
        }

        // True when every series has no points, and also when there are no series at all, since
        // allMatch on an empty stream returns true.
        @Override
        public Boolean isEmptyData() {
            return _seriesValues.stream().allMatch(p -> p.isEmpty());
        }
    }

    @SuppressWarnings({"MethodReturnAlwaysConstant", "NonConstantFieldWithUpperCaseName"})
    private static class TimeSeriesData implements ChartDataObject {
        private long _minTimeValue;
        private long _maxTimeValue;
        private final List<SeriesData> _series;
        private final List<List<Point>> _seriesValues;

        public TimeSeriesData(final List<? extends ChartDataSeries> data) {
            _series = new ArrayList<>();
            _seriesValues = new ArrayList<>();
            // Starting values chosen so the first dated value sets both bounds; if no value has a
            // date they remain Long.MAX_VALUE and Long.MIN_VALUE.
            long minTimeAcrossSeries = Long.MAX_VALUE;
            long maxTimeAcrossSeries = Long.MIN_VALUE;

            for (final ChartDataSeries series : data) {
                _series.add(new SeriesData(series));
                List<Point> dateValuesForSeries = new ArrayList<>();
                for (final Object value : series.getValues()) {
                    final Date dateValue = series.getDateValue(value);
                    // Values whose x resolves to null are dropped from both the points and the
                    // min/max range.
                    if (dateValue != null) {
                        long milli = dateValue.getTime();
                        if (milli < minTimeAcrossSeries) {
                            minTimeAcrossSeries = milli;
                        }
                        if (milli > maxTimeAcrossSeries) {
                            maxTimeAcrossSeries = milli;
                        }
                        dateValuesForSeries.add(new Point(dateValue, series.getNumberValue(value)));
                    }
                }
                _seriesValues.add(dateValuesForSeries);
            }
            _minTimeValue = minTimeAcrossSeries;
            _maxTimeValue = maxTimeAcrossSeries;
        }

        @SuppressWarnings("UnusedDeclaration")
        public List<SeriesData> getSeries() {
            return _series;
        }

        @SuppressWarnings("UnusedDeclaration")
        public List<List<Point>> getSeriesValues() {
            return _seriesValues;
        }

        @SuppressWarnings("UnusedDeclaration")
        public long getMinTimeValue() {
            return _minTimeValue;
        }

        @SuppressWarnings("UnusedDeclaration")
        public long getMaxTimeValue() {
            return _maxTimeValue;
        }

        @Override
        public Boolean isEmptyData() {
            return _seriesValues.stream().allMatch(p -> p.isEmpty());
        }
    }

    @SuppressWarnings("FieldCanBeLocal")
    protected static class CategoricalData implements ChartDataObject {
        private final Map<String, Integer> _categoryNames;
        private final List<SeriesData> _series;
        private final List<List<Number>> _valuesPerCategory;

        public CategoricalData(final List<? extends ChartDataSeries> data, final ChartType chartType) {
            _categoryNames = new LinkedHashMap<>();
            _series = new ArrayList<>();
            _valuesPerCategory = new ArrayList<>();

            for (ChartDataSeries series: data) {
                int seriesIndex = _series.size();
                _series.add(new SeriesData(series));

                for (Object value: series.getValues()) {
                    // Values with a null category label are logged and skipped, so they neither
                    // create a row nor take a slot.
                    final String category = series.getCategoryLabel(value);
                    if (category != null) {
                        final Number categoryValue = series.getNumberValue(value);
                        addCategoryValue(seriesIndex, category, categoryValue);
                    } else {
                        LoggerCategory.CONFIG.warn("Null category label encountered in series: " + series.getSeriesLabel());
                    }
                }
            }

            // Ensure that lists for all categories are the same size as the series data
            for (final List<Number> categoryValues : _valuesPerCategory) {
                // Pads rows of categories that later series lacked; in the example row X grows
                // from [1] to [1, 0].
                CategoricalData.ensureHaveValuesForAllSeries(categoryValues, _series.size());
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        public Collection<String> getCategories() {
            return _categoryNames.keySet();
        }

        @SuppressWarnings("UnusedDeclaration")
        public List<SeriesData> getSeries() {
            return _series;
        }

        @SuppressWarnings("UnusedDeclaration")
        public List<List<Number>> getValuesPerCategory() {
            return _valuesPerCategory;
        }

        private void addCategoryValue(int seriesIndex, String category, Number categoryValue) {
            // computeIfAbsent runs the function before inserting, so a new label gets the current
            // map size as index, which is the next free row; a label already seen keeps its index.
            final int categoryIndex = _categoryNames.computeIfAbsent(category, c -> _categoryNames.size());
            List<Number> categoryValues = getCategoryValues(categoryIndex);

            // Ensure all series up to but not including the one being added have the same number of data values
            ensureHaveValuesForAllSeries(categoryValues, seriesIndex);
            categoryValues.add(categoryValue);
        }

        /**
         * Returns the existing row or appends a new one; since indices come from the map size, a
         * new index equals the row count, and a larger one is rejected as an inconsistent matrix.
         */
        private List<Number> getCategoryValues(int categoryIndex) {
            if (categoryIndex < _valuesPerCategory.size()) {
                return _valuesPerCategory.get(categoryIndex);
            } else if (categoryIndex > _valuesPerCategory.size()) {
                throw new IllegalArgumentException(String.format("Unexpected category index %d when matrix size is %d", categoryIndex, _valuesPerCategory.size()));
            }

            // Add the category row
            List<Number> categoryValues = new ArrayList<>();
            _valuesPerCategory.add(categoryValues);
            return categoryValues;
        }

        /**
         * Appends zeros until the row has seriesIndex entries; a row already that long is left as
         * is, never truncated.
         */
        private static void ensureHaveValuesForAllSeries(List<Number> categoryValues, int seriesIndex) {
            while (categoryValues.size() < seriesIndex) {
                categoryValues.add(0);
            }
        }

        @SuppressWarnings("UnusedDeclaration")
        private boolean isRoundChart(final ChartType chartType) {
            return chartType == ChartType.PIE || chartType == ChartType.DONUT;
        }

        @Override
        public Boolean isEmptyData() {
            return _valuesPerCategory.isEmpty();
        }
    }

    /**
     * Common view of the three data shapes, letting ChartSpec decide on the no-data message
     * without knowing which shape it built.
     */
    private interface ChartDataObject {
        Boolean isEmptyData();
    }
}
