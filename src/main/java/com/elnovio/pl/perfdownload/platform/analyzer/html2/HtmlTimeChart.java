/*
 * Renders a time-series chart as an inline script for the jqPlot jQuery plugin, followed by the
 * div the chart is drawn into. The constructor checks its inputs, and render then writes the
 * script and the div. The script applies the time function to each datum for the x value, and
 * applies each y-axis value function for one plot per function. Plots for y-axis 1 come first and
 * plots for y-axis 2 follow. Each plot's overall position picks its data array name, its series
 * entry and its marker style.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import com.google.common.base.Function;

import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class HtmlTimeChart<D> extends HtmlPanel {

  /**
   * Holds one marker style per plot, indexed by the plot's overall position; its nine entries cap
   * how many plots a chart can show.
   */
  private static final String[] STYLES = {
    "diamond",
    "circle",
    "square",
    "x",
    "plus",
    "dash",
    "filledDiamond",
    "filledCircle",
    "filledSquare"
  };

  private static final String TIME_AXIS_DEFAULT_LABEL = "Time";

  private final String _name;
  private final Integer _height;
  private final Integer _width;
  private final String _timeAxisLabel;
  private final String _yAxis1Label;
  private final String _yAxis2Label;
  private final Function<D, Date> _timeFunction;
  private final List<HtmlChartValueFunction<D, Number>> _yAxis1Functions;
  private final List<HtmlChartValueFunction<D, Number>> _yAxis2Functions;
  private final List<D> _data;

  HtmlTimeChart(String name, Integer height, Integer width, String timeAxisLabel, String yAxis1Label, String yAxis2Label,
                Function<D, Date> timeFunction, List<HtmlChartValueFunction<D, Number>> yAxis1Functions,
                List<HtmlChartValueFunction<D, Number>> yAxis2Functions, List<D> data) {
    super(name);
    HtmlChunkUtil.validateAttributeIsNotNull(name, "Chart name");
    // The normalized name becomes _name, which the script and the div both use as the element id.
    name = HtmlChunkUtil.normalizeName(name, "Chart name");
    HtmlChunkUtil.validateAttributeIsNotNull(yAxis1Label, "Label for y-axis 1");
    HtmlChunkUtil.validateAttributeIsNotNull(yAxis1Functions, "Functions for y-axis 1");
    if (yAxis1Functions.isEmpty()) {
      throw new IllegalStateException("Must specify functions for y-axis 1");
    }
    // Y-axis 2 is optional: a label for it is required only when at least one y-axis 2 function is
    // given.
    if (yAxis2Functions != null && !yAxis2Functions.isEmpty()) {
      HtmlChunkUtil.validateAttributeIsNotNull(yAxis2Label, "Label for y-axis 2");
      if (yAxis2Functions.isEmpty()) {
        throw new IllegalStateException("Must specify functions for y-axis 2");
      }
    }
    // renderScript depends on this check, because its min and max dates come from the data and
    // would otherwise keep their sentinel values.
    if (data.isEmpty()) {
      throw new IllegalStateException("No data for time chart");
    }
    _name = name;
    _height = height;
    _width = width;
    // StringUtils.isEmpty treats null and "" alike, so both fall back to "Time".
    if (StringUtils.isEmpty(timeAxisLabel)) {
      _timeAxisLabel = TIME_AXIS_DEFAULT_LABEL;
    } else {
      _timeAxisLabel = timeAxisLabel;
    }
    _yAxis1Label = yAxis1Label;
    _yAxis2Label = yAxis2Label;
    _timeFunction = timeFunction;
    _yAxis1Functions = yAxis1Functions;
    _yAxis2Functions = yAxis2Functions;
    _data = data;
  }

  @Override
  void render(Writer writer) throws IOException {
    // The script comes before its target div but runs only once the document is ready, so the div
    // exists when jqPlot looks it up.
    renderScript(writer);
    renderDiv(writer);
  }

  /**
   * Writes one JavaScript array per plot, named data0, data1 and so on, then a jqPlot call with
   * those arrays and the axis, series and legend options. For example, two y-axis 1 functions and
   * one y-axis 2 function give data0 and data1 on yaxis and data2 on y2axis.
   */
  private void renderScript(Writer writer) throws IOException {
    // Build one data array per plot
    int numPlots = _yAxis1Functions.size() + (_yAxis2Functions == null ? 0 : _yAxis2Functions.size());
    // each plot needs its own marker style
    if (numPlots > STYLES.length) {
      throw new IllegalStateException("Can only display up to " + STYLES.length
              + " plots, got: " + numPlots);
    }
    StringBuilder[] dataSBs = new StringBuilder[numPlots];
    for (int i = 0; i < dataSBs.length; i++) {
      dataSBs[i] = new StringBuilder("    var data");
      dataSBs[i].append(i);
      dataSBs[i].append(" = [\n");
      dataSBs[i].append("      ");
    }
    // These sentinels start at the extreme long values, so the first datum's date replaces both on
    // the first pass.
    Date min = new Date(Long.MAX_VALUE);
    Date max = new Date(Long.MIN_VALUE);
    boolean first = true;
    for (D datum : _data) {
      Date date = _timeFunction.apply(datum);
      if (date.compareTo(min) < 0) {
        min = date;
      }
      if (date.compareTo(max) > 0) {
        max = date;
      }
      // Dates are written to the minute, so two data within the same minute share one x value.
      String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm").format(date);
      // first is true only for the first datum, so no comma comes before the first point of any
      // array.
      appendToSBs(dataSBs, 0, _yAxis1Functions, dateString, first, datum);
      if (_yAxis2Functions != null) {
        // Y-axis 2 arrays start right after the y-axis 1 arrays; with two y-axis 1 functions, the
        // first y-axis 2 value goes into data2.
        appendToSBs(dataSBs, _yAxis1Functions.size(), _yAxis2Functions, dateString, first, datum);
      }
      if (first) {
        first = false;
      }
    }
    for (StringBuilder dataSB : dataSBs) {
      dataSB.append("    ];\n");
    }

    // Generate HTML/Javascript
    writer.write("<script type=\"text/javascript\" charset=\"utf-8\">\n");
    writer.write("  $(document).ready(function () {\n"); // wait until the DOM is ready
    for (StringBuilder dataSB : dataSBs) {
      writer.write(dataSB.toString());
    }
    writer.write("    jQuery.jqplot ('");
    writer.write(_name);
    writer.write("', [");
    for (int i = 0; i < numPlots; i++) {
      if (i > 0) {
        writer.write(", ");
      }
      writer.write("data");
      writer.write(Integer.toString(i));
    }
    writer.write("],\n");
    writer.write("      {\n");
    writer.write("        title: '");
    writer.write(getTitle());
    writer.write("',\n");
    writer.write("        axesDefaults: {},\n");
    writer.write("        axes: {\n");
    writer.write("          xaxis: {\n");
    writer.write("            renderer: jQuery.jqplot.DateAxisRenderer,\n");
    writer.write("            labelRenderer: jQuery.jqplot.CanvasAxisLabelRenderer,\n");
    writer.write("            label: '");
    writer.write(_timeAxisLabel);
    writer.write(" (from ");
    writer.write(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(min));
    writer.write(" to ");
    writer.write(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(max));
    writer.write(")',\n");
    writer.write("            tickRenderer: jQuery.jqplot.CanvasAxisTickRenderer,\n");
    writer.write("            tickOptions: {\n");
    writer.write("              formatString: '%H:%M', angle: 30\n");
    writer.write("            },\n");
    writer.write("            tickInterval: '");
    // Aims at about eight ticks: 100 data give size/8 = 12, so ticks are 12 minutes apart; with
    // fewer than 8 data, ticks are 1 minute apart.
    int tickInterval = _data.size() < 8 ? 1 : _data.size() / 8;
    writer.write(Integer.toString(tickInterval));
    writer.write(" minute',\n");
    writer.write("            min: '");
    writer.write(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(min));
    writer.write("',\n");
    writer.write("            max: '");
    writer.write(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(max));
    writer.write("'\n");
    writer.write("          },\n");
    writer.write("          yaxis: {\n");
    writer.write("            labelRenderer: jQuery.jqplot.CanvasAxisLabelRenderer,\n");
    writer.write("            label: \"");
    writer.write(_yAxis1Label);
    writer.write("\",\n");
    writer.write("            tickRenderer: jQuery.jqplot.CanvasAxisTickRenderer,\n");
    writer.write("          },\n");
    // The y2axis block is written only when a second label exists, and the constructor demands
    // that label whenever y-axis 2 functions are given.
    if (_yAxis2Label != null) {
      writer.write("          y2axis: {\n");
      writer.write("            labelRenderer: jQuery.jqplot.CanvasAxisLabelRenderer,\n");
      writer.write("            label: \"");
      writer.write(_yAxis2Label);
      writer.write("\",\n");
      writer.write("            tickRenderer: jQuery.jqplot.CanvasAxisTickRenderer,\n");
      writer.write("          },\n");
    }
    writer.write("        },\n");
    writer.write("        highlighter: {\n");
    writer.write("          show: true, sizeAdjust: 7.5\n");
    writer.write("        },\n");
    writer.write("        seriesDefaults: {\n");
    writer.write("          rendererOptions: {\n");
    writer.write("            showDataLabels: true\n");
    writer.write("          }\n");
    writer.write("        },\n");
    writer.write("        series: [\n");
    // index carries on across both axes, so y-axis 2 series start at the count of y-axis 1
    // functions and stay aligned with their data arrays and styles.
    writerSeries(writer, _yAxis1Functions, false, 0);
    if (_yAxis2Functions != null) {
      writerSeries(writer, _yAxis2Functions, true, _yAxis1Functions.size());
    }
    writer.write("        ],\n");
    writer.write("        legend: { show:true, location: 'e' }\n");
    writer.write("      }\n");
    writer.write("    );\n");
    writer.write("  });\n"); // end jquery
    writer.write("</script>\n");
  }

  /**
   * Appends one [date, value] point to the array of each function, starting at startIndex and
   * moving one array forward per function in list order. StringBuilder writes a null value as the
   * text null.
   */
  private void appendToSBs(StringBuilder[] dataSBs, int startIndex, List<HtmlChartValueFunction<D, Number>> yAxisFunctions,
                           String dateString, boolean first, D datum) {
    for (HtmlChartValueFunction<D, Number> yAxisFunction : yAxisFunctions) {
      Number value = yAxisFunction.getValue(datum);
      if (!first) dataSBs[startIndex].append(",");
      dataSBs[startIndex].append("['");
      dataSBs[startIndex].append(dateString);
      dataSBs[startIndex].append("', ");
      dataSBs[startIndex].append(value);
      dataSBs[startIndex].append("]\n");
      startIndex++;
    }

  }

  /**
   * Writes one series option object per function. index is the plot's overall position: it picks
   * the marker style and puts a comma before every series except the very first.
   */
  private void writerSeries(Writer writer, List<HtmlChartValueFunction<D, Number>> yAxisFunctions, boolean isYAxis2, int index) throws IOException {
    for (HtmlChartValueFunction<D, Number> yAxisFunction : yAxisFunctions) {
      writer.write("          ");
      if (index > 0) writer.write(",");
      writer.write("{yaxis:'y");
      if (isYAxis2) writer.write("2");
      writer.write("axis', label: '");
      writer.write(yAxisFunction.getLabel());
      writer.write("', ");
      writer.write("markerOptions: { style:'");
      writer.write(STYLES[index]);
      writer.write("' }}\n");
      index++;
    }
  }

  /**
   * Height and width are unboxed here; the builder's build requires both to be set.
   */
  private void renderDiv(Writer writer) throws IOException {
    writer.write("  <div id=\"");
    writer.write(_name);
    writer.write("\" style=\"height:");
    writer.write(Integer.toString(_height));
    writer.write("px;width:");
    writer.write(Integer.toString(_width));
    writer.write("px; ");
    writer.write("\"></div>\n");
  }

}
