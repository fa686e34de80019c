/*
 * Evaluates a filter option's configured expressions against this element, which is passed as the
 * invocation argument. The label is returned as an unevaluated handle; the filter is invoked and
 * cast to IFilter.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.SymbolProviderElement;

import gw.api.filters.IFilter;

public class ToolbarFilterOptionElement extends SymbolProviderElement<ToolbarFilterOptionElementConfig> {
    public ToolbarFilterOptionElement(ToolbarFilterOptionElementConfig config) {
        super(config);
    }

    public IMethodHandle getLabel() {
        return getConfig().getLabel();
    }

    public IFilter getFilter() {
        return (IFilter) getConfig().getFilter().invoke(this);
    }

    public boolean isSelectOnEnter() {
        IMethodHandle handler = getConfig().getSelectOnEnter();
        // False when no handler is configured or when the result is anything other than
        // Boolean.TRUE, including null.
        return handler != null && Boolean.TRUE.equals(handler.invoke(this));
    }

    public boolean isVisible() {
        IMethodHandle visible = getConfig().getVisible();
        // With no visible expression the option is visible; otherwise the invocation result is
        // unboxed as a Boolean.
        return visible == null || (Boolean) visible.invoke(this);
    }
}
