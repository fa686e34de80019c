/*
 * Renders the list-detail panel as a wrapper-only element with the styling tag
 * "ListDetailPanelWidget" and the default accessibility role group.
 */
package com.elnovio.pl.web.panel.listdetail;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class ListDetailPanelWidgetRenderer extends WrapperOnlyWidgetRenderer<ListDetailPanelWidget> implements IStyleTagRenderer{

  public ListDetailPanelWidgetRenderer(RenderContext ctx, ListDetailPanelWidget widget) {
    super(ctx, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // Only the role is set here; no label is supplied.
    return optionalAriaInfoForRole(AriaRole.group);
  }

  @Override
  public String getContentStylingTag()
  {
    return "ListDetailPanelWidget";

  }
}
