/*
 * Renders a panel row as a wrapper element whose content is tagged PanelRowWidget for styling. The
 * element gets the gw-column-dividers class when the row's config enables column dividers.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class PanelRowWidgetRenderer<T extends PanelRowWidget<?>>
    extends WrapperOnlyWidgetRenderer<T>
    implements IStyleContainerRenderer
{

  public PanelRowWidgetRenderer(final RenderContext context, final T widget)
  {
    super(context, widget);
  }

  /**
   * Defines the styling tag for this widget's content.
   */
  @Override
  public String getContentStylingTag() {
    return "PanelRowWidget";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    // The class is added only when hasColumnDivider is true; with the default false, no divider
    // class appears.
    cssBuilder.addConditionalClass(((PanelRowWidget) getWidget()).hasColumnDivider(), "gw-column-dividers");
  }

}
