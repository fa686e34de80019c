/*
 * Collects the settings of a time chart through fluent calls and passes them to the HtmlTimeChart
 * constructor on build. Each single-valued setting goes through validateAttributeIsNull before it
 * is stored. Y-axis functions build up in two lists in call order, and that order sets the plot
 * order and so the marker styles. build checks what the chart needs to render, and the chart
 * constructor then checks the name, labels and data.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HtmlTimeChartBuilder<D> implements HtmlPrintableChunkBuilder<HtmlTimeChart<D>> {

  private String _name;
  private Integer _height;
  private Integer _width;
  private String _timeAxisLabel;
  private String _yAxis1Label;
  private String _yAxis2Label;
  private Function<D, Date> _timeFunction;
  /**
   * Both lists start empty and are never null, so the chart always gets a y-axis 2 list, which is
   * empty when no function was added.
   */
  private final List<HtmlChartValueFunction<D, Number>> _yAxis1Functions = new ArrayList<HtmlChartValueFunction<D, Number>>();
  private final List<HtmlChartValueFunction<D, Number>> _yAxis2Functions = new ArrayList<HtmlChartValueFunction<D, Number>>();
  private List<D> _data;

  public HtmlTimeChartBuilder<D> withName(String name) {
    HtmlChunkUtil.validateAttributeIsNull(_name, "Table name");
    _name = name;
    return this;
  }

  public HtmlTimeChartBuilder<D> withHeight(Integer height) {
    HtmlChunkUtil.validateAttributeIsNull(_height, "Height");
    _height = height;
    return this;
  }

  public HtmlTimeChartBuilder<D> withWidth(Integer width) {
    HtmlChunkUtil.validateAttributeIsNull(_width, "Width");
    _width = width;
    return this;
  }

  public HtmlTimeChartBuilder<D> withTimeAxisLabel(String timeAxisLabel) {
    HtmlChunkUtil.validateAttributeIsNull(_timeAxisLabel, "Time-axis label");
    _timeAxisLabel = timeAxisLabel;
    return this;
  }

  public HtmlTimeChartBuilder<D> withYAxis1Label(String yAxis1Label) {
    HtmlChunkUtil.validateAttributeIsNull(_yAxis1Label, "Label for y-axis 1");
    _yAxis1Label = yAxis1Label;
    return this;
  }

  public HtmlTimeChartBuilder<D> withYAxis2Label(String yAxis2Label) {
    HtmlChunkUtil.validateAttributeIsNull(_yAxis2Label, "Label for y-axis 2");
    _yAxis2Label = yAxis2Label;
    return this;
  }

  public HtmlTimeChartBuilder<D> withTimeFunction(Function<D, Date> timeFunction) {
    HtmlChunkUtil.validateAttributeIsNull(_timeFunction, "Function to extract time value");
    _timeFunction = timeFunction;
    return this;
  }

  /**
   * Each call appends, in order; the same function added twice becomes two plots.
   */
  public HtmlTimeChartBuilder<D> addYAxis1Function(HtmlChartValueFunction<D, Number> function) {
    _yAxis1Functions.add(function);
    return this;
  }

  public HtmlTimeChartBuilder<D> addYAxis2Function(HtmlChartValueFunction<D, Number> function) {
    _yAxis2Functions.add(function);
    return this;
  }

  public HtmlTimeChartBuilder<D> withData(List<D> data) {
    HtmlChunkUtil.validateAttributeIsNull(_data, "Data");
    // An empty list is refused at once rather than at build; a null list fails on the isEmpty
    // call.
    if (data.isEmpty()) {
      throw new IllegalStateException("No data to display");
    }
    _data = data;
    return this;
  }

  @Override
  public HtmlTimeChart<D> build() {
    // Name and data are not checked here: the chart constructor rejects a null name and calls
    // isEmpty on the data, so a build without withData fails there.
    HtmlChunkUtil.validateAttributeIsNotNull(_height, "Height");
    HtmlChunkUtil.validateAttributeIsNotNull(_width, "Width");
    HtmlChunkUtil.validateAttributeIsNotNull(_yAxis1Label, "Label for y-axis 1");
    HtmlChunkUtil.validateAttributeIsNotNull(_timeFunction, "Function to extract time value");
    if (_yAxis1Functions.isEmpty()) {
      throw new IllegalStateException("Must specify functions for y-axis 1");
    }
    // The function lists are passed by reference, and the chart stores them as given, so functions
    // added to this builder after build also appear in the built chart.
    return new HtmlTimeChart<D>(_name, _height, _width, _timeAxisLabel, _yAxis1Label, _yAxis2Label, _timeFunction, _yAxis1Functions, _yAxis2Functions, _data);
  }

}
