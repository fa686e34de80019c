/*
 * Renders a toolbar divider as a wrapper-only element whose default ARIA role is separator.
 */
package com.elnovio.pl.web.panel.toolbar;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class ToolbarDividerWidgetRenderer<T extends ToolbarDividerWidget<?>> extends WrapperOnlyWidgetRenderer<T> {
  public ToolbarDividerWidgetRenderer(RenderContext context, T widget) {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole(AriaRole.separator);
  }
}
