/*
 * Widget for a PanelColumn element, passing its config to StyleableLayoutPanelWidget without
 * adding behaviour.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.layout.StyleableLayoutPanelWidget;

/**
 * Representation of a PCF &lt;PanelColumn&gt; element.
 */
public class PanelColumnWidget<T extends PanelColumnWidgetConfig> extends StyleableLayoutPanelWidget<T> {

   public PanelColumnWidget(T config) {
      super(config);
   }

}
