/*
 * Collects the settings for one chart and passes them to an HtmlChart constructor in build. Each
 * single-valued setter may be called only once, because HtmlChunkUtil.validateAttributeIsNull
 * throws IllegalStateException when the field is already set. The y-axis adders can be called
 * repeatedly and append to two pairs of parallel lists. Calls may come in any order, but build
 * checks for height, width, the x-axis label, the y-axis 1 label, the x function and at least one
 * y-axis 1 function.
 */
package com.elnovio.pl.perfdownload.platform.analyzer.html2;

import com.google.common.base.Function;

import java.util.ArrayList;
import java.util.List;

public class HtmlChartBuilder<D, X extends Comparable<X>> implements HtmlPrintableChunkBuilder<HtmlChart<D, X>> {

    private String _name;
    private Integer _height;
    private Integer _width;
    private String _xAxisLabel;
    private String _yAxis1Label;
    private String _yAxis2Label;
    /**
     * Maps each data item to its x value; X must be Comparable.
     */
    private Function<D, X> _xAxisFunction;
    /**
     * Index i of this list is the chart type for the function at index i of _yAxis1Functions; the
     * two are only appended together, in addYAxis1Function, so their sizes stay equal.
     */
    private final List<HtmlChartType> _yAxis1Types = new ArrayList<>();
    private final List<HtmlChartValueFunction<D, Number>> _yAxis1Functions = new ArrayList<>();
    /**
     * Paired with _yAxis2Functions the same way as the y-axis 1 lists; filled only by
     * addYAxis2Function and may stay empty.
     */
    private final List<HtmlChartType> _yAxis2Types = new ArrayList<>();
    private final List<HtmlChartValueFunction<D, Number>> _yAxis2Functions = new ArrayList<>();
    private List<D> _data;

    public HtmlChartBuilder<D, X> withName(String name) {
        HtmlChunkUtil.validateAttributeIsNull(_name, "Table name");
        _name = name;
        return this;
    }

    public HtmlChartBuilder<D, X> withHeight(Integer height) {
        HtmlChunkUtil.validateAttributeIsNull(_height, "Height");
        _height = height;
        return this;
    }

    public HtmlChartBuilder<D, X> withWidth(Integer width) {
        HtmlChunkUtil.validateAttributeIsNull(_width, "Width");
        _width = width;
        return this;
    }

    public HtmlChartBuilder<D, X> withXAxisLabel(String xAxisLabel) {
        HtmlChunkUtil.validateAttributeIsNull(_xAxisLabel, "Label for x-axis");
        _xAxisLabel = xAxisLabel;
        return this;
    }

    public HtmlChartBuilder<D, X> withYAxis1Label(String yAxis1Label) {
        HtmlChunkUtil.validateAttributeIsNull(_yAxis1Label, "Label for y-axis 1");
        _yAxis1Label = yAxis1Label;
        return this;
    }

    public HtmlChartBuilder<D, X> withYAxis2Label(String yAxis2Label) {
        HtmlChunkUtil.validateAttributeIsNull(_yAxis2Label, "Label for y-axis 2");
        _yAxis2Label = yAxis2Label;
        return this;
    }

    public HtmlChartBuilder<D, X> withXFunction(Function<D, X> xAxisFunction) {
        HtmlChunkUtil.validateAttributeIsNull(_xAxisFunction, "Function to extract x value");
        _xAxisFunction = xAxisFunction;
        return this;
    }

    /**
     * Rejects a null type or function with IllegalStateException before either list is touched, so
     * the lists stay aligned; adding (Bar, f1) and then (Line, f2) gives types [Bar, Line] and
     * functions [f1, f2].
     */
    public HtmlChartBuilder<D, X> addYAxis1Function(HtmlChartType type, HtmlChartValueFunction<D, Number> function) {
        HtmlChunkUtil.validateAttributeIsNotNull(type, "Type of y chart");
        HtmlChunkUtil.validateAttributeIsNotNull(function, "Function to extract y value");
        _yAxis1Types.add(type);
        _yAxis1Functions.add(function);
        return this;
    }

    public HtmlChartBuilder<D, X> addYAxis2Function(HtmlChartType type, HtmlChartValueFunction<D, Number> function) {
        HtmlChunkUtil.validateAttributeIsNotNull(type, "Type of y chart");
        HtmlChunkUtil.validateAttributeIsNotNull(function, "Function to extract y value");
        _yAxis2Types.add(type);
        _yAxis2Functions.add(function);
        return this;
    }

    public HtmlChartBuilder<D, X> withData(List<D> data) {
        HtmlChunkUtil.validateAttributeIsNull(_data, "Data");
        // An empty list throws here, before the field is set, so a later call with a non-empty
        // list is still accepted.
        if (data.isEmpty()) {
            throw new IllegalStateException("No data to display");
        }
        _data = data;
        return this;
    }

    /**
     * The name, the y-axis 2 label and functions, and the data are not checked here; the builder's
     * own list instances are passed to the HtmlChart constructor.
     */
    @Override
    public HtmlChart<D, X> build() {

        HtmlChunkUtil.validateAttributeIsNotNull(_height, "Height");
        HtmlChunkUtil.validateAttributeIsNotNull(_width, "Width");
        HtmlChunkUtil.validateAttributeIsNotNull(_xAxisLabel, "Label for x-axis");
        HtmlChunkUtil.validateAttributeIsNotNull(_yAxis1Label, "Label for y-axis 1");
        HtmlChunkUtil.validateAttributeIsNotNull(_xAxisFunction, "Function to extract x value");
        if (_yAxis1Functions.isEmpty()) {
            throw new IllegalStateException("Must specify functions for y-axis 1");
        }
        return new HtmlChart<>(_name,
                _height,
                _width,
                _xAxisLabel,
                _yAxis1Label,
                _yAxis2Label,
                _xAxisFunction,
                _yAxis1Types,
                _yAxis1Functions,
                _yAxis2Types,
                _yAxis2Functions,
                _data);
    }
}
