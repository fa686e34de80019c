package com.elnovio.pl.web.treeview;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

/**
 * Panel widget renderer that mixes in the default ARIA role per the 1.1 ARIA tree grid pattern.
 * https://www.w3.org/TR/wai-aria-1.1/#treegrid
 */
public class TreeViewPanelWidgetRenderer <T extends TreeViewPanelWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  public TreeViewPanelWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    // The default role is treegrid, while TreeViewWidgetRenderer defaults to list.
    return optionalAriaInfoForRole(AriaRole.treegrid);
  }
}
