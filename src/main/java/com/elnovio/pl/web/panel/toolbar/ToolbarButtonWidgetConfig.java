/*
 * Holds a toolbar button's configured flags, iterator name, entries per column and flatten
 * setting. getIteratorConfig checks on first use that the named iterator exists within the
 * boundary config and caches the returned definition. hasRefedIterator tells whether the iterator
 * name is in ref id form.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.ButtonWidgetConfig;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.find.PCFIteratorConfigUtil;
import com.elnovio.pl.web.schema.current.HasIterator;
import com.elnovio.pl.web.widget.MenuContainer;

public class ToolbarButtonWidgetConfig extends ButtonWidgetConfig implements MenuContainer {
    private String _flags;
    private String _iterator;
    private int _numEntriesPerColumn;
    private boolean _flatten;
    /**
     * Transient, so it is not serialized; null until the first getIteratorConfig call fills it.
     */
    protected transient HasIterator _iteratorDef = null;

    public String getFlags() {
        return _flags;
    }

    public boolean isFlatten() {
        return _flatten;
    }

    public int getNumEntriesPerColumn() {
        return _numEntriesPerColumn;
    }

    public String getIterator() {
        return _iterator;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    protected HasIterator getIteratorConfig() {
        PCFElementConfig boundary = getBoundaryConfig();
        if (_iteratorDef == null) {
            // Looked up once; later calls return the cached definition even though the boundary is
            // read again on every call.
            _iteratorDef = PCFIteratorConfigUtil.verifyIteratorExists(boundary, this, getIterator());
        }
        return _iteratorDef;
    }

    protected boolean hasRefedIterator() {
        return PCFIteratorConfigUtil.isRefedId(getIterator());
    }

    @Deprecated
    public void setFlags(String flags) {
        _flags = flags;
    }
}
