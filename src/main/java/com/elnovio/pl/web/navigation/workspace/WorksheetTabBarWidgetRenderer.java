/*
 * Renders the worksheet tab bar as a bare wrapper element that assistive technology sees as an
 * ARIA tablist, with a fixed content styling tag.
 */
package com.elnovio.pl.web.navigation.workspace;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class WorksheetTabBarWidgetRenderer<T extends WorksheetTabBarWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IStyleTagRenderer
{

  public WorksheetTabBarWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole(AriaRole.tablist);
  }

  @Override
  public String getContentStylingTag()
  {
    // The same constant for every bar instance, so all worksheet tab bars share one content style.
    return "WorksheetTabBarWidget";
  }

}
