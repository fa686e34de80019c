/*
 * Turns a chart widget's configuration into a PNG image and a matching HTML image map using
 * JFreeChart. generateGraph first builds a dataset whose kind depends on the chart type. It then
 * creates the chart from a numeric type code and replaces axes whose class disagrees with the
 * configured axis type. Next it applies colors, tooltips, a second range axis and dial settings,
 * and finally renders the PNG through ServletUtilities. The resulting file name and image map are
 * kept in two fields. getRenderedFileName regenerates on each call, so getImageMap returns the map
 * of the latest render and is null before the first one.
 */
package com.elnovio.pl.web.graph;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.render.RenderContext;

import java.awt.Color;
import java.awt.Paint;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.Axis;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.entity.StandardEntityCollection;
import org.jfree.chart.labels.StandardCategoryToolTipGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.DatasetRenderingOrder;
import org.jfree.chart.plot.MeterPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.Plot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.PolarPlot;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.DefaultPolarItemRenderer;
import org.jfree.chart.renderer.category.AreaRenderer;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.renderer.category.CategoryItemRenderer;
import org.jfree.chart.renderer.category.GanttRenderer;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.renderer.category.LineRenderer3D;
import org.jfree.chart.renderer.category.StackedAreaRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer;
import org.jfree.chart.renderer.category.StackedBarRenderer3D;
import org.jfree.chart.renderer.xy.XYAreaRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLine3DRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.chart.renderer.xy.XYStepAreaRenderer;
import org.jfree.chart.renderer.xy.XYStepRenderer;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.Range;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.category.IntervalCategoryDataset;
import org.jfree.data.gantt.TaskSeriesCollection;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.DefaultValueDataset;
import org.jfree.data.general.PieDataset;
import org.jfree.data.general.ValueDataset;
import org.jfree.data.statistics.BoxAndWhiskerCategoryDataset;
import org.jfree.data.statistics.BoxAndWhiskerXYDataset;
import org.jfree.data.statistics.DefaultBoxAndWhiskerCategoryDataset;
import org.jfree.data.xy.DefaultXYDataset;
import org.jfree.data.xy.XYDataset;

/**
 * A section widget whose content is a rendered chart; each render reads the compiled
 * ChartWidgetConfig and evaluates its expressions against this widget.
 */
public class ChartWidget extends SectionWidget {
  /**
   * PNG file name returned by ServletUtilities for the latest successful render; it stays null
   * until generateGraph first completes.
   */
  String _renderedFileName;
  /**
   * Image-map markup produced from the entities collected while rendering; the map name is the
   * widget's render id followed by "map".
   */
  private String _imageMap;

  public ChartWidget(ChartWidgetConfig config) {
    super(config);
  }

  /**
   * The steps run in a fixed order: dataset, chart, axis checks and configuration, customization,
   * rendering, image map. Axes can only be checked after makeChart has created them, and the image
   * map can only be built after rendering has filled the rendering info.
   */
  void generateGraph(RenderContext context) {
    ChartWidgetConfig widgetConfig = getConfig();

    String title = ExpressionUtil.asStringOrNull(widgetConfig.getLabel(), this);
    ChartType chartType = widgetConfig.getType();
    List<DataSeriesElementConfig> dataSeries = widgetConfig.getSeries();

    Dataset dataset;
    // Gantt and dial are tested by identity before the pie, distribution and categorical
    // predicates; any type that matches none of them falls through to an XY dataset.
    if (chartType == ChartType.GANTT) {
      dataset = getGanttDataset(dataSeries);
    } else if (chartType == ChartType.DIAL) {
      dataset = getDialDataset(dataSeries);
    } else if (chartType.isPie()) {
      dataset = getPieDataset(dataSeries);
    } else if (chartType.isDistribution()) {
      dataset = getBoxAndWhiskersDataset(dataSeries);
    } else if (chartType.isCategorical()) {
      dataset = getCategoryDataset(dataSeries);
    } else {
      // note that the above type checks must remain mutually exclusive, with xyseries last
      // for proper processing
      dataset = getXYDataset(dataSeries);
    }

    // Every cast that makeChart applies to the dataset depends on the branch above having produced
    // the matching dataset class for the same chart type.
    JFreeChart chart=makeChart(dataset,
                     title,
                     ExpressionUtil.asStringOrNull(widgetConfig.getDomainAxisLabel(), this),
                     ExpressionUtil.asStringOrNull(widgetConfig.getRangeAxisLabel(), this),
                     chartType,
                     widgetConfig.getOrientation().getOrientation(),
                     widgetConfig.isDisplayLegend(),
                     widgetConfig.isThreeD());

    // Both axis getters may swap a plot's axis for a fresh one of the configured type before the
    // configuration applies its settings to it. For pie and meter plots they pass null.
    widgetConfig.configDomainAxis(getDomainAxis(chart), this);
    widgetConfig.configRangeAxis(getRangeAxis(chart), this);

    // Customization runs after axis configuration, so the dual-axis settings and the tick and
    // label choices made here are applied last.
    customizeGraph(widgetConfig, chart, dataset, dataSeries);

    // The entity collection records the screen area of each drawn item during rendering;
    // getImageMap turns these areas into tooltip regions.
    ChartRenderingInfo info =
      new ChartRenderingInfo(new StandardEntityCollection());

    try {
      // The width and height expressions must evaluate to a Number, otherwise the cast throws.
      // intValue truncates, so 149.9 becomes 149.
      int width  = ((Number)widgetConfig.getWidth().invoke(this)).intValue();
      int height = ((Number)widgetConfig.getHeight().invoke(this)).intValue();

      TextTitle chartTitle = chart.getTitle();

      if (chartTitle != null) {
        // Narrow charts get a smaller title: a width of 120 gives 14pt, and a width of 150 or more
        // gives 16pt. Charts without a title are left unchanged.
        if (width < 150) {
          chartTitle.setFont(chartTitle.getFont().deriveFont(14f));
        } else {
          chartTitle.setFont(chartTitle.getFont().deriveFont(16f));
        }
      }

      // Rendering fills info with entities and returns the file name. The last argument is the
      // HTTP session, passed as null.
      _renderedFileName = ServletUtilities.saveChartAsPNG(
        chart,
        width,
        height,
        info,
        null
      );

    } catch (IOException e) {
      // The IOException is rethrown unchecked. When this happens the fields keep their values from
      // any earlier render.
      throw new RuntimeException(e);
    }

    // This must follow saveChartAsPNG, because info only holds entities once the chart has been
    // drawn.
    _imageMap = ChartUtilities.getImageMap(getRenderId(context) + "map", info);
  }

  /**
   * Takes the range axis of a category or XY plot, or null for any other plot, and passes it
   * through verifyAxisType, which may install a replacement axis.
   */
  private ValueAxis getRangeAxis(JFreeChart chart) {
    Plot plot = chart.getPlot();
    Axis axis = plot instanceof CategoryPlot
                ? (Axis)((CategoryPlot)plot).getRangeAxis()
                : plot instanceof XYPlot
                  ? (Axis)((XYPlot)plot).getRangeAxis()
                  : null;
    return (ValueAxis)verifyAxisType(plot, axis, false);
  }

  /**
   * Same selection as getRangeAxis, but for the domain axis; the result is returned as a plain
   * Axis because category plots use a CategoryAxis here.
   */
  private Axis getDomainAxis(JFreeChart chart) {
    Plot plot = chart.getPlot();
    return verifyAxisType(plot,
                          plot instanceof CategoryPlot
                          ? (Axis)((CategoryPlot)plot).getDomainAxis()
                          : plot instanceof XYPlot
                            ? (Axis)((XYPlot)plot).getDomainAxis()
                            : null,
                          true);
  }

  /**
   * Pie and meter plots are returned untouched. For other plots, a configured NUMBER, DATE or
   * CATEGORY type whose class differs from the current axis produces a new axis with no label, and
   * it is installed only on category and XY plots. Example: an XY plot with a NumberAxis domain
   * and a DATE domain type gets a fresh DateAxis via setDomainAxis. Any other configured axis type
   * leaves the axis as it is.
   */
  private Axis verifyAxisType(Plot plot, Axis axis, boolean isDomainAxis) {
    Axis returnAxis = axis;
    if (plot instanceof PiePlot || plot instanceof MeterPlot)  {
      // no axes
    } else {
      ChartAxisElementConfig.AxisType axisType = isDomainAxis
                                 ? getConfig().getDomainAxis().getAxisType()
                                 : getConfig().getRangeAxis().getAxisType();
      // This flag records whether a replacement axis was created, so the plot is only modified
      // when the axis actually changed.
      boolean overrideAxis = false;
      if (axisType == ChartAxisElementConfig.AxisType.NUMBER) {
        if (!(axis instanceof NumberAxis)) {
          overrideAxis = true;
          returnAxis = new NumberAxis();
        }
      } else if (axisType == ChartAxisElementConfig.AxisType.DATE) {
        if (!(axis instanceof DateAxis)) {
          overrideAxis = true;
          returnAxis = new DateAxis();
        }
      } else if (axisType == ChartAxisElementConfig.AxisType.CATEGORY) {
        if (!(axis instanceof CategoryAxis)) {
          overrideAxis = true;
          returnAxis = new CategoryAxis();
        }
      }

      // A polar plot arrives here with a null axis, so its fresh axis is returned but never
      // attached to any plot.
      if (overrideAxis) {
        if (plot instanceof CategoryPlot) {
          if (isDomainAxis) {
            ((CategoryPlot)plot).setDomainAxis((CategoryAxis)returnAxis);
          } else {
            ((CategoryPlot)plot).setRangeAxis((ValueAxis)returnAxis);
          }
        } else if (plot instanceof XYPlot) {
          if (isDomainAxis) {
            ((XYPlot)plot).setDomainAxis((ValueAxis)returnAxis);
          } else {
            ((XYPlot)plot).setRangeAxis((ValueAxis)returnAxis);
          }
        }
      }
    }
    return returnAxis;
  }

  /**
   * Dispatches on ChartType's numeric code to a ChartFactory method and casts the dataset to the
   * class that method needs; a dataset of the wrong class fails with ClassCastException. Every
   * factory call requests tooltips (true) and no URLs (false). The threeD flag is only used for
   * codes 3, 4, 5 and 10.
   */
  private JFreeChart makeChart(Dataset dataset, String title,
                               String domainLabel, String rangeLabel,
                               ChartType chartType,
                               PlotOrientation plotOrientation,
                               boolean displayLegend,
                               boolean threeD)
  {
    JFreeChart chart;
    switch(chartType.getType()) {
      case 1:
        chart = ChartFactory.createAreaChart(
            title,
            domainLabel,
            rangeLabel,
            (CategoryDataset)dataset,
            plotOrientation,
            displayLegend,
            true,
            false);
          break;
      case 2:
        // The box-and-whisker, pie, polar, ring, time-series and Gantt factories take no
        // orientation, so the configured orientation is ignored for them.
        chart = ChartFactory.createBoxAndWhiskerChart(
            title,
            domainLabel,
            rangeLabel,
            (BoxAndWhiskerCategoryDataset)dataset,
            displayLegend);
          break;
      case 3:
        // Each branch ends with its own break, so control never falls into the next case.
        if (threeD) {
          chart = ChartFactory.createBarChart3D(
              title,
              domainLabel,
              rangeLabel,
              (CategoryDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        } else {
          chart = ChartFactory.createBarChart(
              title,
              domainLabel,
              rangeLabel,
              (CategoryDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        }
      case 4:
        if (threeD) {
          chart = ChartFactory.createLineChart3D(
              title,
              domainLabel,
              rangeLabel,
              (CategoryDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        } else {
          chart = ChartFactory.createLineChart(
              title,
              domainLabel,
              rangeLabel,
              (CategoryDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        }
      case 5:
        if (threeD) {
          chart = ChartFactory.createPieChart3D(
              title,
              (PieDataset)dataset,
              displayLegend,
              true,
              false);
          break;
        } else {
          chart = ChartFactory.createPieChart(
              title,
              (PieDataset)dataset,
              displayLegend,
              true,
              false);
          break;
        }
      case 6:
        chart = ChartFactory.createPolarChart(
            title,
            (XYDataset)dataset,
            displayLegend,
            true,
            false);
          break;
      case 7:
        chart = ChartFactory.createRingChart(
            title,
            (PieDataset)dataset,
            displayLegend,
            true,
            false);
          break;
      case 8:
        chart = ChartFactory.createScatterPlot(
            title,
            domainLabel,
            rangeLabel,
            (XYDataset)dataset,
            plotOrientation,
            displayLegend,
            true,
            false);
          break;
      case 9:
        chart = ChartFactory.createStackedAreaChart(
            title,
            domainLabel,
            rangeLabel,
            (CategoryDataset)dataset,
            plotOrientation,
            displayLegend,
            true,
            false);
          break;
      case 10:
        if (threeD) {
          chart = ChartFactory.createStackedBarChart3D(
              title,
              domainLabel,
              rangeLabel,
              (CategoryDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        } else {
          chart = ChartFactory.createStackedBarChart(
              title,
              domainLabel,
              rangeLabel,
              (CategoryDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        }
        // A time-series chart takes an XYDataset; here it receives the DefaultXYDataset built by
        // getXYDataset.
        case 11:
          chart = ChartFactory.createTimeSeriesChart(
              title,
              domainLabel,
              rangeLabel,
              (XYDataset)dataset,
              displayLegend,
              true,
              false);
          break;
        case 12:
          chart = ChartFactory.createWaterfallChart(
              title,
              domainLabel,
              rangeLabel,
              (CategoryDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        case 13:
          chart = ChartFactory.createXYAreaChart(
              title,
              domainLabel,
              rangeLabel,
              (XYDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        case 14:
          chart = ChartFactory.createXYLineChart(
              title,
              domainLabel,
              rangeLabel,
              (XYDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        case 15:
          chart = ChartFactory.createXYStepChart(
              title,
              domainLabel,
              rangeLabel,
              (XYDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        case 16:
          chart = ChartFactory.createXYStepAreaChart(
              title,
              domainLabel,
              rangeLabel,
              (XYDataset)dataset,
              plotOrientation,
              displayLegend,
              true,
              false);
          break;
        case 17:
          chart = ChartFactory.createGanttChart(
              title,
              domainLabel,
              rangeLabel,
              (IntervalCategoryDataset)dataset,
              displayLegend,
              true,
              false);
          break;
        case 18:
          // The dial has no ChartFactory call and is assembled by hand.
          chart = makeMeterChart(title, dataset, displayLegend);
          break;
        // Codes outside 1 to 18 fail at this point, after the dataset has already been built.
        default:
          throw new RuntimeException("Unknown ChartType: " + chartType);
    }
    return chart;
  }

  /**
   * Wraps the dial's ValueDataset in a MeterPlot; the null argument is the title font, so
   * JFreeChart's default title font is used.
   */
  private JFreeChart makeMeterChart(String title, Dataset dataset, boolean displayLegend) {
    MeterPlot meterPlot = new MeterPlot((ValueDataset)dataset);
    return new JFreeChart(title, null, meterPlot, displayLegend);
  }

  /**
   * Applies settings common to all charts, then branches on the plot's class: category and XY
   * plots get margins, series colors, tooltips and an optional second range axis; pie plots get
   * labels and colors; polar plots get colors; meter plots get range, ticks and needle settings.
   * Series colors fall back to the SeriesColor palette by index.
   */
  private void customizeGraph(ChartWidgetConfig config, JFreeChart chart, Dataset dataset,
                              List<DataSeriesElementConfig> dataSeries) {
    DualAxisDataSeriesElementConfig dualAxisConfig = config.getDualAxisDataSeries();
    String tooltip = config.getTooltip();
    chart.setBackgroundPaint(config.getBgColor());

    // retrieve the chart's plot ( for more customization )
    Plot basePlot = chart.getPlot();

    if (!config.isDisplayPlotOutline()) {
      // A null outline paint stops the plot border from being drawn.
      basePlot.setOutlinePaint(null);
    }
    // The numeric type code chooses the dataset cast for box charts (2) and the transparency for
    // area charts (1, 16).
    int type = config.getType().getType();

    if (basePlot instanceof CategoryPlot) {
      CategoryPlot plot = (CategoryPlot)basePlot;

      org.jfree.chart.axis.CategoryAxis domainAxis=plot.getDomainAxis();
      // Zero margins make the first and last categories touch the plot edges.
      domainAxis.setLowerMargin(0.0);
      domainAxis.setUpperMargin(0.0);

      ChartWidgetConfig.LabelOrientation orientation = config.getCategoryLabelOrientation();
      // STANDARD is the axis default, so only other orientations need to be set.
      if (orientation != null && orientation.getOrientation() != CategoryLabelPositions.STANDARD) {
        domainAxis.setCategoryLabelPositions(orientation.getOrientation());
      }

      // The second dataset, its NumberAxis and its renderer all use index 1 so they stay linked.
      // The dataset must be a CategoryDataset for this plot.
      if (dualAxisConfig != null) {
        plot.setDataset(1, (CategoryDataset)dualAxisConfig.getDataset(this));

        NumberAxis dualAxis = new NumberAxis(dualAxisConfig.getAxisLabel(this));
        dualAxis.setAutoRange(dualAxisConfig.isAutoRange());
        dualAxis.setAutoRangeIncludesZero(dualAxisConfig.isAutoRangeIncludesZero());
        if (dualAxisConfig.isUseWholeNumbers()) {
          dualAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        }
        // Manual bounds, tick unit and margins apply only when auto range is off. Each expression
        // is optional, skipped when null, and must evaluate to a Double.
        if (!dualAxisConfig.isAutoRange()) {
          Double tickUnit = dualAxisConfig.getTickUnit() == null
                            ? null
                            : (Double)dualAxisConfig.getTickUnit().invoke(this);
          if (tickUnit != null) {
            dualAxis.setTickUnit(new NumberTickUnit(tickUnit));
          }

          Double upperBound = dualAxisConfig.getUpperBound() == null
                            ? null
                            : (Double)dualAxisConfig.getUpperBound().invoke(this);
          if (upperBound != null) {
            dualAxis.setUpperBound(upperBound);
          }

          Double lowerBound = dualAxisConfig.getLowerBound() == null
                            ? null
                            : (Double)dualAxisConfig.getLowerBound().invoke(this);
          if (lowerBound != null) {
            dualAxis.setLowerBound(lowerBound);
          }

          Double upperMargin = dualAxisConfig.getUpperMargin() == null
                            ? null
                            : (Double)dualAxisConfig.getUpperMargin().invoke(this);
          if (upperMargin != null) {
            dualAxis.setUpperMargin(upperMargin);
          }

          Double lowerMargin = dualAxisConfig.getLowerMargin() == null
                            ? null
                            : (Double)dualAxisConfig.getLowerMargin().invoke(this);
          if (lowerMargin != null) {
            dualAxis.setLowerMargin(lowerMargin);
          }
        }

        plot.setRangeAxis(1, dualAxis);
        // Without this mapping, dataset 1 would be scaled against the primary range axis instead
        // of the new one.
        plot.mapDatasetToRangeAxis(1, 1);

        // getCategoryRenderer throws for dual-axis types it has no case for, such as pie or XY
        // types.
        CategoryItemRenderer lsRenderer = getCategoryRenderer(dualAxisConfig.getType(), config.isThreeD());
        if (dualAxisConfig.getTooltip() != null) {
          lsRenderer.setToolTipGenerator(new GWCategoryToolTipGenerator(dualAxisConfig.getTooltip()));
        } else {
          lsRenderer.setToolTipGenerator(new StandardCategoryToolTipGenerator());
        }

        Color dualColor = dualAxisConfig.getColor();
        if (dualColor != null) {
          // setPaint gives every series in this renderer the same color, overriding per-series
          // paints.
          lsRenderer.setPaint(dualColor);
        }

        plot.setRenderer(1, lsRenderer);
        // REVERSE paints datasets from highest index to lowest, so the primary dataset is drawn on
        // top of the secondary one.
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
      }

      CategoryItemRenderer renderer=plot.getRenderer();
      // A single paint is used for all series: the first series' configured color, or the first
      // palette entry. This requires at least one series configuration.
      if (getConfig().isSameSeriesColor()) {
        Color dsColor = dataSeries.get(0).getColor();
        renderer.setPaint(dsColor != null ? dsColor : SeriesColor.getSeriesColor(0));
      } else {
        // Series paints are indexed by dataset row, and row i takes its color from
        // dataSeries.get(i). The dataset therefore must not have more rows than there are series
        // configurations.
        int numSeries = type == 2 ?
                        ((BoxAndWhiskerCategoryDataset)dataset).getRowCount() :
                        ((CategoryDataset)dataset).getRowCount();
        for(int i=0; i<numSeries; i++) {
          Color dsColor = dataSeries.get(i).getColor();
          renderer.setSeriesPaint(i, dsColor != null ? dsColor : SeriesColor.getSeriesColor(i));
        }

        // Area charts (code 1) with two or more series are drawn half transparent so that
        // overlapping areas stay visible.
        if (numSeries > 1 && type == 1) {
          plot.setForegroundAlpha(0.5f);
        }
      }

      // A configured tooltip template replaces the generator that the factory installed.
      if (tooltip != null) {
        renderer.setToolTipGenerator(new GWCategoryToolTipGenerator(tooltip));
      }
    } else if (basePlot instanceof XYPlot) {
      XYPlot plot = (XYPlot)basePlot;

      // The XY branch mirrors the category branch, but its margins apply to a value axis.
      org.jfree.chart.axis.ValueAxis domainAxis=plot.getDomainAxis();
      domainAxis.setLowerMargin(0.0);
      domainAxis.setUpperMargin(0.0);

      if (dualAxisConfig != null) {
        // The secondary dataset must be an XYDataset here.
        plot.setDataset(1, (XYDataset)dualAxisConfig.getDataset(this));

        NumberAxis dualAxis = new NumberAxis(dualAxisConfig.getAxisLabel(this));
        dualAxis.setAutoRange(dualAxisConfig.isAutoRange());
        dualAxis.setAutoRangeIncludesZero(dualAxisConfig.isAutoRangeIncludesZero());
        if (dualAxisConfig.isUseWholeNumbers()) {
          dualAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        }
        // Same optional Double bounds as the category branch, applied only when auto range is off.
        if (!dualAxisConfig.isAutoRange()) {
          Double tickUnit = dualAxisConfig.getTickUnit() == null
                            ? null
                            : (Double)dualAxisConfig.getTickUnit().invoke(this);
          if (tickUnit != null) {
            dualAxis.setTickUnit(new NumberTickUnit(tickUnit));
          }

          Double upperBound = dualAxisConfig.getUpperBound() == null
                            ? null
                            : (Double)dualAxisConfig.getUpperBound().invoke(this);
          if (upperBound != null) {
            dualAxis.setUpperBound(upperBound);
          }

          Double lowerBound = dualAxisConfig.getLowerBound() == null
                            ? null
                            : (Double)dualAxisConfig.getLowerBound().invoke(this);
          if (lowerBound != null) {
            dualAxis.setLowerBound(lowerBound);
          }

          Double upperMargin = dualAxisConfig.getUpperMargin() == null
                            ? null
                            : (Double)dualAxisConfig.getUpperMargin().invoke(this);
          if (upperMargin != null) {
            dualAxis.setUpperMargin(upperMargin);
          }

          Double lowerMargin = dualAxisConfig.getLowerMargin() == null
                            ? null
                            : (Double)dualAxisConfig.getLowerMargin().invoke(this);
          if (lowerMargin != null) {
            dualAxis.setLowerMargin(lowerMargin);
          }
        }

        plot.setRangeAxis(1, dualAxis);
        // This mapping ties dataset 1 to the new axis at index 1.
        plot.mapDatasetToRangeAxis(1, 1);

        // getXYRenderer only knows codes 8, 11 and 13 to 16, so any other dual-axis type throws.
        XYItemRenderer xyRenderer = getXYRenderer(dualAxisConfig.getType(), config.isThreeD());
        if (dualAxisConfig.getTooltip() != null) {
          xyRenderer.setToolTipGenerator(new GWXYToolTipGenerator(dualAxisConfig.getTooltip()));
        } else {
          xyRenderer.setToolTipGenerator(new StandardXYToolTipGenerator());
        }

        Color dualColor = dualAxisConfig.getColor();
        if (dualColor != null) {
          xyRenderer.setPaint(dualColor);
        }

        plot.setRenderer(1, xyRenderer);
        plot.setDatasetRenderingOrder(DatasetRenderingOrder.REVERSE);
      }

      XYItemRenderer renderer=plot.getRenderer();
      // The count comes from the primary dataset only; each series index needs a matching entry in
      // dataSeries.
      int numSeries = ((DefaultXYDataset)dataset).getSeriesCount();
      for(int i=0; i<numSeries; i++) {
        Color dsColor = dataSeries.get(i).getColor();
        renderer.setSeriesPaint(i, dsColor != null ? dsColor : SeriesColor.getSeriesColor(i));
      }

      // Step-area charts (code 16) with two or more series are drawn half transparent.
      if (numSeries > 1 && type == 16) {
        plot.setForegroundAlpha(0.5f);
      }

      if (tooltip != null) {
        renderer.setToolTipGenerator(new GWXYToolTipGenerator(tooltip));
      }
    } else if (basePlot instanceof PiePlot) {
      PiePlot piePlot = (PiePlot)basePlot;
      StandardPieSectionLabelGenerator sectionLabelGenerator;
      // The label shows the section key and its percentage, for example "North = 25%" when North
      // holds a quarter of the total.
      if (config.isDisplaySectionlabels()) {
        sectionLabelGenerator =
          new StandardPieSectionLabelGenerator(
            "{0} = {2}",
            NumberFormat.getNumberInstance(),
            NumberFormat.getPercentInstance());
      } else {
        sectionLabelGenerator = null;
        // With no labels, the interior gap is set to the label gap value.
        piePlot.setInteriorGap(piePlot.getLabelGap());
      }

      // A null generator turns section labels off.
      piePlot.setLabelGenerator(sectionLabelGenerator);

      // Pie sections are colored by position from the palette only; colors configured on the
      // series are not used. The number of legend items gives the number of sections.
      for (int i=0; i<piePlot.getLegendItems().getItemCount(); i++) {
        piePlot.setSectionPaint(i, SeriesColor.getSeriesColor(i));
      }

      if (tooltip != null) {
        piePlot.setToolTipGenerator(new GWPieToolTipGenerator(tooltip));
      }
    } else if (basePlot instanceof PolarPlot) {
      // Polar plots only get per-series colors; their axes were not touched by the axis checks.
      PolarPlot plot = (PolarPlot)basePlot;

      // The cast assumes the plot created by createPolarChart uses a DefaultPolarItemRenderer.
      DefaultPolarItemRenderer renderer=(DefaultPolarItemRenderer)plot.getRenderer();
      int numSeries = ((DefaultXYDataset)dataset).getSeriesCount();
      for(int i=0; i<numSeries; i++) {
        Color dsColor = dataSeries.get(i).getColor();
        renderer.setSeriesPaint(i, dsColor != null ? dsColor : SeriesColor.getSeriesColor(i));
      }
    } else if (basePlot instanceof MeterPlot) {
      // Dial settings come from the range-axis configuration, while the needle's color and units
      // label come from the first series.
      MeterPlot meterPlot = (MeterPlot)basePlot;

      ChartAxisElementConfig rangeAxisConfig = config.getRangeAxis();

      //
      // Some range of values for this dial
      //
      Number lowerBound = rangeAxisConfig.getLowerBound() == null
                        ? null
                        : (Number)rangeAxisConfig.getLowerBound().invoke(this);
      Number upperBound = rangeAxisConfig.getUpperBound() == null
                        ? null
                        : (Number)rangeAxisConfig.getUpperBound().invoke(this);

      //
      // Increment of numbers to show inside dial
      //
      Number tickSize = rangeAxisConfig.getTickUnit() == null
                        ? null
                        : (Number)rangeAxisConfig.getTickUnit().invoke(this);

      //
      // format of dial number labels
      //
      String tickFormatPattern = ExpressionUtil.asStringOrNull(rangeAxisConfig.getDialTickFormat(), this);
      DecimalFormat tickFormat = null;
      // A null or empty pattern keeps the meter's own label format; a malformed pattern becomes a
      // configuration error.
      if (!StringUtils.isEmpty(tickFormatPattern)) {
        try {
          tickFormat = new DecimalFormat(tickFormatPattern);
        } catch (IllegalArgumentException ex) {
          throw new GWConfigurationException("Invalid dial tick format", ex);
        }
      }

      //
      // Pick up the data series description of the needle
      //
      DataSeriesElementConfig firstDataSerie = dataSeries.get(0);

      //
      // Text that labels what the dial represents
      //
      String unitsLabel = firstDataSerie.getFirstDataLabel(this);

      //
      // color of the dials needle
      //
      Color needleColor = firstDataSerie.getColor();
      // With no series color, the needle defaults to black.
      if (needleColor == null) {
        needleColor = Color.BLACK;
      }

      // The range is set only when both bounds are present; otherwise the MeterPlot keeps its
      // default range.
      if (lowerBound != null && upperBound != null) {
        meterPlot.setRange(new Range(lowerBound.doubleValue(), upperBound.doubleValue()));
      }

      if (tickFormat != null) {
        meterPlot.setTickLabelFormat(tickFormat);
      }

      Color dialBgColor = rangeAxisConfig.getDialBgColor();

      // background dial structure
      meterPlot.setDialBackgroundPaint(dialBgColor);

      // The plot-outline flag also switches tick labels on, darkens the tick color and enables the
      // dial outline; when it is off, ticks take the background color and the outline is hidden.
      boolean bShowTicks = config.isDisplayPlotOutline();

      // tickmarks
      Color tickColor = bShowTicks ? dialBgColor.darker() : dialBgColor;

      // dial outline
      Color dialOutlinePaint = bShowTicks ? tickColor : null;

      // Intervals are added before the remaining dial paints are set, and they receive the same
      // outline paint as the dial.
      rangeAxisConfig.addMeterIntervals(this, meterPlot, dialOutlinePaint);

      meterPlot.setUnits(unitsLabel);
      // With no tick size, one tick spans the whole range: for a range from 0 to 100 the size is
      // 100, so ticks appear only at 0 and 100.
      meterPlot.setTickSize(tickSize == null ? meterPlot.getRange().getLength() : tickSize.doubleValue());
      meterPlot.setTickLabelsVisible(bShowTicks);
      meterPlot.setTickPaint(tickColor);
      meterPlot.setDialOutlinePaint(dialOutlinePaint);

      // needles
      meterPlot.setNeedlePaint(needleColor);
      // The value text uses the needle color so the two match.
      meterPlot.setValuePaint(needleColor);
    } else {
      // Any plot class without a branch above is rejected.
      throw new IllegalStateException("Unknown plot type: " + basePlot.getClass());
    }
  }

  /**
   * Builds the renderer for a dual-axis XY series. Code 8 draws shapes without lines, 11 and 14
   * draw lines without shapes, and threeD only changes code 14.
   */
  private XYItemRenderer getXYRenderer(ChartType type, boolean threeD) {
    switch (type.getType()) {
    case 8:
      return new XYLineAndShapeRenderer(false, true);
    case 11:
      return new XYLineAndShapeRenderer(true, false);
    case 13:
      return new XYAreaRenderer();
    case 14:
      if (threeD) {
        return new XYLine3DRenderer();
      } else {
        return new XYLineAndShapeRenderer(true, false);
      }
    case 16:
      return new XYStepAreaRenderer();
    case 15:
      return new XYStepRenderer();
    default:
      throw new RuntimeException("Unknown ChartType: " + type);
    }
  }

  /**
   * Builds the renderer for a dual-axis category series; threeD only affects line (4), bar (3) and
   * stacked bar (10).
   */
  private CategoryItemRenderer getCategoryRenderer(ChartType type, boolean threeD) {
    switch (type.getType()) {
    case 4:
      if (threeD) {
        return new LineRenderer3D();
      } else {
        return new LineAndShapeRenderer(true, false);
      }
    case 3:
      if (threeD) {
        return new BarRenderer3D();
      } else {
        return new BarRenderer();
      }
    case 10:
      if (threeD) {
        return new StackedBarRenderer3D();
      } else {
        return new StackedBarRenderer();
      }
    case 9:
      return new StackedAreaRenderer();
    case 1:
      return new AreaRenderer();
    case 17:
      return new GanttRenderer();
    default:
      throw new RuntimeException("Unknown ChartType: " + type);
    }
  }

  /**
   * Each series configuration adds its own values to the shared dataset, in list order, so a
   * series' list position matches the color index used in customizeGraph.
   */
  private Dataset getPieDataset(List series) {
    DefaultPieDataset dataset = new DefaultPieDataset();
    for (Object sery : series) {
      DataSeriesElementConfig element = (DataSeriesElementConfig)sery;
      element.addToPieDataset(dataset, this);
    }
    return dataset;
  }

  /**
   * Series configurations add their statistics in list order, so list order sets the row order of
   * the box-and-whisker dataset.
   */
  private Dataset getBoxAndWhiskersDataset(List series) {
    DefaultBoxAndWhiskerCategoryDataset dataset = new DefaultBoxAndWhiskerCategoryDataset();
    for (Object sery : series) {
      DataSeriesElementConfig element = (DataSeriesElementConfig)sery;
      element.addToBoxAndWhiskerDataset(dataset, this);
    }
    return dataset;
  }

  /**
   * Series are added in list order, so a series' list position is its index in the XY dataset and
   * its palette slot.
   */
  private Dataset getXYDataset(List series) {
    DefaultXYDataset dataset = new DefaultXYDataset();
    for (Object sery : series) {
      DataSeriesElementConfig element = (DataSeriesElementConfig)sery;
      element.addToXYDataset(dataset, this);
    }
    return dataset;
  }

  /**
   * Rows are created in the order the series configurations add them, and that order sets the
   * colors used in customizeGraph.
   */
  private Dataset getCategoryDataset(List series) {
    DefaultCategoryDataset dataset = new DefaultCategoryDataset();
    for (Object sery : series) {
      DataSeriesElementConfig element = (DataSeriesElementConfig)sery;
      element.addToCategoryDataset(dataset, this);
    }
    return dataset;
  }

  /**
   * Only the first data value of the first series feeds the dial; an empty series list throws
   * IndexOutOfBoundsException.
   */
  private Dataset getDialDataset(List<DataSeriesElementConfig> series) {
    return new DefaultValueDataset(series.get(0).getFirstDataValue(this));
  }

  /**
   * Each series configuration adds its tasks to one TaskSeriesCollection, in list order.
   */
  private Dataset getGanttDataset(List series) {
    TaskSeriesCollection dataset = new TaskSeriesCollection();

    for (Object sery : series) {
      DataSeriesElementConfig element = (DataSeriesElementConfig)sery;
      element.addToTaskDataset(dataset, this);
    }

    return dataset;
  }

  /**
   * Regenerates and saves a new PNG on every call, and refreshes the image map as a side effect.
   */
  public String getRenderedFileName(RenderContext context) {
    generateGraph(context);
    return _renderedFileName;
  }

  private ChartWidgetConfig getConfig() {
    // The cast assumes this widget was built from a ChartWidgetConfig, as the constructor
    // requires.
    return (ChartWidgetConfig)getCompiledElement();
  }

  /**
   * Returns the image map from the most recent generateGraph call, or null if no render has
   * completed.
   */
  public String getImageMap() {
    return _imageMap;
  }

  /**
   * A fixed palette that cycles and darkens colors for series that have no configured color.
   */
  private static class SeriesColor extends Color {
    /**
     * NUM_SERIES equals the 22 entries in COLORS, and getSeriesColor relies on this to stay inside
     * the array.
     */
    static int NUM_SERIES = 22;
    /**
     * Each entry is a packed RGB value.
     */
    static int[] COLORS = {
      0x5364e6,
      0x159916,
      0xca1717,
      0xb742bc,
      0xbbf1b5,
      0x0202b5,
      0xf29735,
      0xb3ecfd,
      0xcac2fa,
      0xfaf1a2,
      0x6c2d6c,
      0x916fd4,
      0xd7d27a,
      0x9c661f,
      0x21b2db,
      0xf6b2da,
      0x9cdccc,
      0x8b8b8b,
      0xf6c298,
      0x8cd685,
      0xb4b4b4,
      0xfd3838
    };

    /**
     * The index wraps around the palette and each full pass darkens the color once more. For
     * example, num 45 gives index 1 and fade 2, so the second entry is darkened twice. A negative
     * num gives a negative index and throws.
     */
    static Paint getSeriesColor(int num){
      int index = num % NUM_SERIES;
      int fade = num / NUM_SERIES;

      Color color = new SeriesColor(COLORS[index]);
      for (int i=0; i<fade; i++) {
        color = color.darker();
      }
      return color;
    }

    /**
     * The int constructor reads the value as RGB and sets full opacity.
     */
    SeriesColor(int rgb) {
      super(rgb);
    }
  }
}
