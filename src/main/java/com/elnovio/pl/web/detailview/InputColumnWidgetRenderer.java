/*
 * Renders an input column as a wrapper only, tags it for InputColumnWidget styling, exposes it as
 * an accessible group, and passes the widget's label width through.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.adaptor.render.IStyleTagRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class InputColumnWidgetRenderer<T extends InputColumnWidget<?>> extends WrapperOnlyWidgetRenderer<T> implements IStyleTagRenderer
{
  public InputColumnWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public String getContentStylingTag()
  {
    return "InputColumnWidget";
  }

  public Optional<String> getLabelWidth()
  {
    // Returns the length the widget has already processed, which is empty when no non-empty label
    // width is configured.
    return getWidget().getLabelWidth();
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole( AriaRole.group );
  }

}
