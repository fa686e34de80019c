/*
 * Renders the checkbox input of a panel iterator entry with only its wrapper, and supplies no
 * default ARIA data.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class PanelIteratorEntryCheckBoxInputWidgetRenderer<T extends PanelIteratorEntryCheckBoxInputWidget<?>> extends WrapperOnlyWidgetRenderer<T> {

  public PanelIteratorEntryCheckBoxInputWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    // An empty result gives no default role, unlike the group role used by the panel renderers
    // around it.
    return Optional.empty();
  }
}
