package com.elnovio.pl.web.panel;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.web.adaptor.render.IStyleContainerRenderer;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

/**
 * Renders a {@code Verbatim} widget, which displays its label as markup.
 */
public class VerbatimWidgetRenderer<T extends VerbatimWidget<?>>
    extends TemplateBasedWidgetRenderer<T>
    implements IStyleContainerRenderer
{

  /**
   * Creates a new widget renderer for the provided widget.
   *
   * @param context the context to use when rendering the widget
   * @param widget the {@code Verbatim} widget to be rendered
   */
  public VerbatimWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
  }

  /**
   * Defines the styling tag for this widget's content.
   */
  @Override
  public String getContentStylingTag() {
    return "VerbatimWidget";
  }

  @Override
  protected String getTemplatePath() {
    return "VerbatimWidgetTemplate";
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder) {
    super.buildExtraElementCssClasses(cssBuilder);
    boolean isWarning = getWidget().isWarning();
    // Exactly one modifier class is always added: warning when set, info otherwise.
    cssBuilder.addClass(isWarning ? "gw-VerbatimWidget--warning" : "gw-VerbatimWidget--info");
  }

  @Override
  protected void populateModel(HtmlTemplate.Model model)
  {
    // The label is never null here, because the widget maps a missing value to an empty string.
    model.put("label", getWidget().getLabel());
  };
}
