package com.elnovio.pl.web.adaptor.render;

import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.Widget;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

/**
 * A Widget renderer which simply uses WrapperWidgetRenderer
 * to add a div and id around the outputs of its children.
 */
public class WrapperOnlyFactoryDefaultWidgetRenderer<T extends Widget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  public WrapperOnlyFactoryDefaultWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    // No role defaults, so only aria attributes set in the PCF reach the outer wrapper.
    return Optional.empty();
  }

}
