/*
 * Configures a toolbar button that expands every node of the row tree widget it is linked to
 * through its iterator. Each instance is wired to one shared static listener that does the work
 * when the button fires.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.listview.RowTreeWidget;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

import gw.pl.exception.GWConfigurationException;

/**
 * Widget config type for the Tree Expand button.
 */
public class TreeExpandButtonWidgetConfig extends IteratorButtonWidgetConfig {

    /**
     * Casts the source to the expand button and its iterator widget to a tree. When the widget is
     * found, all nodes are expanded. When it is missing and an iterator id is configured, a
     * configuration exception is thrown. When no id is configured, the click does nothing.
     */
    public static final ActionListener ACTION_LISTENER = new AbstractActionListener() {
        @Override
        protected void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
            TreeExpandButtonWidget button = (TreeExpandButtonWidget) eventSource;
            RowTreeWidget iteratorWidget = (RowTreeWidget) button.getIteratorWidget();
            if (iteratorWidget == null) {
                final String iterator = ((TreeExpandButtonWidgetConfig) button.getConfig()).getIterator();
                if (iterator != null) {
                    throw new GWConfigurationException("Could not find iterator " + iterator + " for the TreeCollapseButton '" + eventSource.getId() + "'");
                }
            } else {
                iteratorWidget.expandAll();
            }
        }
    };

    public TreeExpandButtonWidgetConfig() {
        // Every instance shares the same stateless listener.
        setAction(ACTION_LISTENER);
    }
}
