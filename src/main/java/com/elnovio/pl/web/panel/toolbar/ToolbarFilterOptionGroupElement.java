/*
 * Evaluates a filter option group's visibility and filters expressions against this element. The
 * visible expression defaults to visible when absent, and the filters result is cast to an IFilter
 * array.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

import gw.api.filters.IFilter;

public class ToolbarFilterOptionGroupElement extends SymbolProviderElement<ToolbarFilterOptionGroupElementConfig> {
    public ToolbarFilterOptionGroupElement(ToolbarFilterOptionGroupElementConfig config) {
        super(config);
    }

    public boolean isVisible() {
        IMethodHandle visible = getConfig().getVisible();
        return visible == null || (Boolean) visible.invoke(this);
    }

    public IFilter[] getFilters() {
        IMethodHandle filtersExpr = getConfig().getFilters();
        // Returns null rather than an empty array when no filters expression is configured, so
        // callers must handle null.
        return filtersExpr != null ? (IFilter[]) filtersExpr.invoke(this) : null;
    }
}
