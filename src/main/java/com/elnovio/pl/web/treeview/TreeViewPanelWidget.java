/*
 * A section widget for tree view panels that adds nothing to its base class.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.config.SectionWidget;

public class TreeViewPanelWidget<T extends TreeViewPanelWidgetConfig> extends SectionWidget<T> {
  public TreeViewPanelWidget( T config ) {
    super( config );
  }
}
