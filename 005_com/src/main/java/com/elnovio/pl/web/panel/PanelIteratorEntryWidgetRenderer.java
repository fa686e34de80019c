/*
 * Renders a panel iterator entry with only its wrapper and marks the wrapper with a CSS class when
 * the enclosing iterator has checkboxes.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class PanelIteratorEntryWidgetRenderer<T extends PanelIteratorEntryWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  public PanelIteratorEntryWidgetRenderer( RenderContext rc, T widget )
  {
    super( rc, widget );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses(cssBuilder);
    // hasCheckboxes comes from the enclosing panel iterator's setting, so entries under the same
    // iterator all get the class or all lack it.
    cssBuilder.addConditionalClass( getWidget().hasCheckboxes(), "gw-hasCheckbox" );
  }
}
