/*
 * Renders a label widget with the input template and adds an optional icon and font color on top.
 * The font color expression is evaluated once, when the renderer is built, and the result feeds
 * both the inline style and the CSS classes.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.detailview.inputs.InputWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import gw.api.web.color.GWColor;

import java.util.Optional;

/**
 * This renderer is for LabelWidgets. Rendered LabelWidgets are based on the same template as
 * the Input rendering, with an optional icon and font color.
 */
public class LabelWidgetRenderer<T extends LabelWidget<?>> extends InputWidgetRenderer<T> implements IIconRendererMixin
{
  private final Optional<GWColor> _fontColor;

  public LabelWidgetRenderer(RenderContext context, T widget)
  {
    super(context, widget);
    // Evaluating here rather than in each build method runs the color expression once per renderer
    // instead of once per use.
    _fontColor = getWidget().getFontColor();
  }

  @Override
  protected Optional<NestedTemplate> getLabelIcon()
  {
    // The cast holds because LabelWidget implements IWidgetWithIcon.
    return getIconHtml((IWidgetWithIcon) getWidget());
  }

  @Override
  protected void buildExtraElementStyles(HtmlStyleBuilder styleBuilder)
  {
    super.buildExtraElementStyles(styleBuilder);
    // An inline color is added only when getInlineAttrIfNotCssOrThemeType yields a value; with no
    // font color, nothing is added.
    styleBuilder.addOptionalStyle("color", _fontColor.flatMap(col -> col.getInlineAttrIfNotCssOrThemeType()));
  }

  @Override
  protected void buildExtraElementCssClasses(CssClassBuilder cssBuilder)
  {
    super.buildExtraElementCssClasses(cssBuilder);
    // The same color may instead yield a class through getCssClassForWidgetRenderer with the color
    // prefix; an empty result adds no class.
    cssBuilder.addOptionalClass(_fontColor.flatMap(col -> col.getCssClassForWidgetRenderer("color")));
  }
}
