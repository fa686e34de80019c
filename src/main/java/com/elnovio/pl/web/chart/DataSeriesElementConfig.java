/*
 * Holds the expression handles that define a chart data series: where its values come from, the
 * per-value y, x and category expressions, its label and its colour expressions. The two label
 * helpers invoke a handle when one is configured and return null when it is absent.
 */
package com.elnovio.pl.web.chart;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.codegen.PCFThisSymbolProvider;
import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.lang.reflect.IType;
import gw.lang.reflect.LazyType;
import gw.lang.reflect.TypeSystem;
import gw.pl.util.StringUtil;

public class DataSeriesElementConfig extends PCFElementConfig {
    private IMethodHandle _dataValues;
    private LazyType _dataValueType;
    private IMethodHandle _value;
    private IMethodHandle _label;
    private IMethodHandle _xValue;
    private IMethodHandle _categoryLabel;
    private IMethodHandle _fillColor;
    private IMethodHandle _strokeColor;

    public IMethodHandle getXValue() {
        return _xValue;
    }

    public IMethodHandle getDataValues() {
        return _dataValues;
    }

    public IMethodHandle getCategoryLabel() {
        return _categoryLabel;
    }

    public IMethodHandle getLabel() {
        return _label;
    }

    public IMethodHandle getValue() {
        return _value;
    }

    public IMethodHandle getFillColor() { return _fillColor; }

    public IMethodHandle getStrokeColor() { return _strokeColor; }

    /**
     * Invokes the category expression with the widget and one value, then converts the result to a
     * string or null.
     */
    public String getCategoryLabel(final PCFThisSymbolProvider widget, final Object value) {
        IMethodHandle expr = getCategoryLabel();
        return expr == null ? null : StringUtil.asStringOrNull(expr.invoke(widget, value));
    }

    public String getSeriesLabel(final PCFThisSymbolProvider widget) {
        IMethodHandle expr = getLabel();
        return expr == null ? null : StringUtil.asStringOrNull(expr.invoke(widget));
    }

    /**
     * Resolves the lazily held value type, falling back to the type system's error type when no
     * value type was configured.
     */
    public IType getComponentType() {
        if (_dataValueType != null) {
            return _dataValueType.get();
        }
        return TypeSystem.getErrorType();
    }
}
