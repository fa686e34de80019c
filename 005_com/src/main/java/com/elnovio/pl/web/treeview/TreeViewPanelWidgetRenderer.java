/*
 * Renders a tree view panel through the wrapper-only widget renderer and adds no behavior of its
 * own.
 */
package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class TreeViewPanelWidgetRenderer<T extends TreeViewPanelWidget<?>> extends WrapperOnlyWidgetRenderer<T> {

  public TreeViewPanelWidgetRenderer( RenderContext ctx, T widget ) {
    super( ctx, widget );
  }

}
