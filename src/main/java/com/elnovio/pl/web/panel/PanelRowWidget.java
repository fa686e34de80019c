/*
 * Widget-tree node for a panel row that adds nothing to the styleable layout panel it extends.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.layout.StyleableLayoutPanelWidget;

public class PanelRowWidget<T extends PanelRowWidgetConfig> extends StyleableLayoutPanelWidget<T> {

  public PanelRowWidget( T config ) {
    super( config );
  }

}
