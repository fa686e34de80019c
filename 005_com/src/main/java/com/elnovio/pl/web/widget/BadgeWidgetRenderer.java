/*
 * Renders a badge through a named HTML template. Its colors become either inline styles or CSS
 * classes, and its sizing is small unless large style is set. Its text and optional icon are added
 * to the template model. Both colors are read once at construction and shared by the style hook
 * and the class hook.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.color.GWColor;

import java.util.Optional;

public class BadgeWidgetRenderer<T extends BadgeWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IIconRendererMixin {

  private Optional<GWColor> _backgroundColor;
  private Optional<GWColor> _textColor;

  public BadgeWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
    // Evaluating the color expressions here means the style builder and the class builder see the
    // same values without re-running them.
    _backgroundColor = widget.getBackgroundColor();
    _textColor = widget.getTextColor();
  }

  @Override
  protected String getTemplatePath() {
    return "BadgeTemplate";
  }

  @Override
  protected void buildExtraElementStyles( HtmlStyleBuilder styleBuilder ) {
    super.buildExtraElementStyles( styleBuilder );
    // A color adds an inline style only when GWColor returns an inline value for it; the class
    // hook covers the other forms.
    styleBuilder.addOptionalStyle( "background-color", _backgroundColor.flatMap( GWColor::getInlineAttrIfNotCssOrThemeType ) );
    styleBuilder.addOptionalStyle( "color", _textColor.flatMap( GWColor::getInlineAttrIfNotCssOrThemeType ) );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addOptionalClass( _backgroundColor.flatMap( gwc -> gwc.getCssClassForWidgetRenderer( "background-color" ) ) );
    cssBuilder.addOptionalClass( _textColor.flatMap( gwc -> gwc.getCssClassForWidgetRenderer( "color" ) ) );
    // Large style is opt-in: without it the badge gets gw-badge-small.
    cssBuilder.addConditionalClass( !getWidget().isUseLargeStyle(), "gw-badge-small" );
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    super.populateModel( model );
    model.put( "text", getWidget().getText() );
    model.putOptional( "icon", getIconHtml( getWidget() ) );
  }


}
