/*
 * Renders an input column through the shared column renderer base, tags its content for styling,
 * and adds border and highlight CSS classes from the widget's settings.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class InputColumnWidgetRenderer<T extends InputColumnWidget<?>> extends AbstractInputColumnWidgetRenderer<T> implements IStyleContainerRenderer
{
  public InputColumnWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  @Override
  public String getContentStylingTag()
  {
    return "InputColumnWidget";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    // Each class is added only when the matching widget flag is true, so a column with neither
    // flag gets no extra classes here.
    cssBuilder
            .addConditionalClass(getWidget().isHasBorders(), "gw-has-borders")
            .addConditionalClass(getWidget().isHighlighted(), "gw-highlight-background");
  }
}
