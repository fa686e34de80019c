/*
 * Holds the four expression handles for a toolbar filter option, which ToolbarFilterOptionElement
 * evaluates.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;

/**
 * Config object for toolbar filter options.
 *
 */
public class ToolbarFilterOptionElementConfig extends PCFElementConfig {
    private IMethodHandle _label;
    private IMethodHandle _filter;
    /**
     * Absent means the option is not selected on enter.
     */
    private IMethodHandle _selectOnEnter;
    /**
     * Absent means the option is always visible.
     */
    private IMethodHandle _visible;

    public IMethodHandle getSelectOnEnter() {
        return _selectOnEnter;
    }

    public IMethodHandle getFilter() {
        return _filter;
    }

    public IMethodHandle getLabel() {
        return _label;
    }

    public IMethodHandle getVisible() {
        return _visible;
    }
}
