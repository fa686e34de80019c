/*
 * Renders a spacer widget by handing all output to its wrapper-only base renderer, and overrides
 * only the default ARIA information so that it carries the separator role.
 */
package com.elnovio.pl.web.layout;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class SpacerWidgetRenderer<T extends SpacerWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  public SpacerWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return optionalAriaInfoForRole( AriaRole.separator );
  }
}
