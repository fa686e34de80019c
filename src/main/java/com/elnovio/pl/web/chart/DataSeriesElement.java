package com.elnovio.pl.web.chart;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.api.web.color.GWColor;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;

/**
 * One data series under a chart panel. Every accessor re-evaluates its configured expression, so
 * results are never cached.
 */
public class DataSeriesElement extends PCFElement<DataSeriesElementConfig> implements ChartDataSeries {

    public DataSeriesElement(DataSeriesElementConfig config) {
        super(config);
    }

    @Override
    public Iterable<?> getValues() {
        Object values = getConfig().getDataValues().invoke(this);
        return ChartDataSeries.Util.convertDataValuesToIterable(values);
    }

    @Override
    public String getSeriesLabel() {
        return getConfig().getSeriesLabel(this);
    }

    @Override
    public Number getXValueAsNumber(Object value) {
        Object xValue = getXValue(value);
        // A missing x expression or a null x result stays null and is not converted.
        return (xValue == null) ? null : Util.convertDataValueToNumber(xValue);
    }

    @Override
    public Object getXValue(Object value) {
        IMethodHandle xValue = getConfig().getXValue();
        return xValue == null ? null : xValue.invoke(this, value);
    }

    @Override
    public Date getDateValue(Object value) {
        Object xValue = getXValue(value);
        // The x expression must yield a Date for time series; any other non-null type throws
        // ClassCastException.
        return xValue == null ? null : (Date) xValue;
    }

    @Override
    public Number getNumberValue(Object value) {
        return Util.convertDataValueToNumber(getConfig().getValue().invoke(this, value));
    }

    @Override
    public String getCategoryLabel(Object value) {
        return getConfig().getCategoryLabel(this, value);
    }

    private ChartPanelWidget<? extends ChartPanelWidgetConfig> getChartWidget() {
        // Assumes the parent is always the chart panel widget; any other parent fails the cast.
        return (ChartPanelWidget<? extends ChartPanelWidgetConfig>) getParent();
    }

    @Override
    public boolean isDual() {
        // A series element is never the dual-axis series.
        return false;
    }

    @Override
    public Optional<GWColor> getFillColor() {
        // Color expressions are evaluated against the chart widget, not the series. A List result
        // yields empty here and is picked up by getFillColors instead.
        Object fillColorObject = ExpressionUtil.asObjectOrNull(getConfig().getFillColor(), getChartWidget());
        if (fillColorObject != null && fillColorObject instanceof GWColor) {
            return Optional.of((GWColor) fillColorObject);
        }
        return Optional.empty();
    }

    @Override
    public List<GWColor> getFillColors() {
        Object fillColorObject = ExpressionUtil.asObjectOrNull(getConfig().getFillColor(), getChartWidget());
        // this should always be a list of GWColors but, if the client is not careful, this may not be true.
        // For example, if they return a string, it goes down the GWColor branch, which will return a Optional.empty()
        // but for this branch, it will blow up.
        if (fillColorObject != null && fillColorObject instanceof List) {
            // The list elements are not checked, so a non-GWColor element fails later, when
            // SeriesData maps it.
            return (List<GWColor>) fillColorObject;
        }
        return Collections.emptyList();
    }

    @Override
    public List<GWColor> getStrokeColors() {
        Object strokeColorObject = ExpressionUtil.asObjectOrNull(getConfig().getStrokeColor(), getChartWidget());
        // this should always be a list of GWColors but, if the client is not careful, this may not be true.
        // For example, if they return a string, it goes down the GWColor branch, which will return a Optional.empty()
        // but for this branch, it will blow up.
        if (strokeColorObject != null && strokeColorObject instanceof List) {
            return (List<GWColor>) strokeColorObject;
        }
        return Collections.emptyList();
    }

    @Override
    public Optional<GWColor> getStrokeColor() {
        Object strokeColorObject = ExpressionUtil.asObjectOrNull(getConfig().getStrokeColor(), getChartWidget());
        if (strokeColorObject != null && strokeColorObject instanceof GWColor) {
            return Optional.of((GWColor) strokeColorObject);
        }
        return Optional.empty();
    }

}
