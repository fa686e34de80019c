/*
 * Renders the checkbox input widget of a panel iterator entry with the wrapper-only renderer base,
 * overriding nothing.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class PanelIteratorEntryCheckBoxInputWidgetRenderer<T extends PanelIteratorEntryCheckBoxInputWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  public PanelIteratorEntryCheckBoxInputWidgetRenderer( RenderContext rc, T widget )
  {
    super( rc, widget );
  }
}
