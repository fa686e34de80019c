/*
 * Renders a tile's input column as a wrapper with the ARIA group role. The wrapper counts as
 * visible only when its own visible expression holds and the nested input column has visible
 * children.
 */
package com.elnovio.pl.web.dashboard;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.InputColumnWidget;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class TileInputColumnWidgetRenderer<T extends TileInputColumnWidget<?>> extends WrapperOnlyWidgetRenderer<T> {
  public TileInputColumnWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  public boolean hasVisibleContent() {
    // Searches the widget's descendants for an InputColumnWidget and counts the visible children
    // of that column.
    PCFElement implicitInputColumn = PCFElementFindUtil.findDescendentByClass(getWidget(), InputColumnWidget.class);
    // The visible expression is checked first. For example, a true expression with zero visible
    // inputs still reports no visible content.
    return isWidgetVisibleExpressionTrue() && implicitInputColumn.getNumVisibleChildren() > 0;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.group);
  }
}
