/*
 * Renders an input divider as a bare wrapper announced to assistive technology as a horizontal
 * separator, with no enclosing style-container class.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.aria.AriaOrientation;
import gw.api.web.aria.AriaRole;

import java.util.Optional;

public class InputDividerWidgetRenderer<T extends InputDividerWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  /**
   * Built once for the class and frozen, so every renderer returns this same instance.
   */
  private static final AriaInfo ARIA_INFO = AriaInfo.create()
      .with( AriaInfoKey.ROLE, AriaRole.separator )
      .with( AriaInfoKey.ORIENTATION, AriaOrientation.HORIZONTAL )
      .freeze();

  public InputDividerWidgetRenderer( RenderContext context, T widget )
  {
    super( context, widget );
  }

  @Override
  public String getCssClassOfEnclosingStyleContainer()
  {
    return null;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return Optional.of( ARIA_INFO );
  }
}
