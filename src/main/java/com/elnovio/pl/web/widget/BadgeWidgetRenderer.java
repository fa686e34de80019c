/*
 * Renders a badge through BadgeTemplate. The constructor captures the widget's colors and badge
 * style, and the style and CSS hooks then pick one of two ways to color the badge. When a badge
 * style is set, its CSS class replaces both colors. Otherwise each color is offered both as an
 * inline style and as a CSS class, and GWColor decides which one, if any, applies. The model
 * receives the evaluated text and the icon HTML.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.TemplateBasedWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.BadgeStylesEnum;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaRole;
import gw.api.web.color.GWColor;

import java.util.Optional;

/**
 * Renderer for a Badge Widget. See {@link BadgeWidget}
 */
public class BadgeWidgetRenderer<T extends BadgeWidget<?>> extends TemplateBasedWidgetRenderer<T> implements IIconRendererMixin {

  private Optional<GWColor> _backgroundColor;
  private Optional<GWColor> _textColor;
  /**
   * Null means no badge style is configured; hasBadgeStyle tests exactly this.
   */
  private String _badgeStyleCss;

  public BadgeWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
    // Colors and style are evaluated once here, so this renderer instance does not see later
    // changes in the widget's expressions.
    _backgroundColor = widget.getBackgroundColor();
    _textColor = widget.getTextColor();
    _badgeStyleCss = widget.getBadgeStyle().map(BadgeStylesEnum::cssClass).orElse(null);
  }

  private boolean hasBadgeStyle() {
    return _badgeStyleCss != null;
  }

  @Override
  protected String getTemplatePath() {
    return "BadgeTemplate";
  }

  @Override
  protected void buildExtraElementStyles( HtmlStyleBuilder styleBuilder ) {
    super.buildExtraElementStyles( styleBuilder );

    // Colors become inline styles only when no badge style is set. An empty Optional, from a
    // missing color or a CSS or theme color, adds no style.
    if(!hasBadgeStyle()) {
      styleBuilder.addOptionalStyle("background-color", _backgroundColor.flatMap(GWColor::getInlineAttrIfNotCssOrThemeType));
      styleBuilder.addOptionalStyle("color", _textColor.flatMap(GWColor::getInlineAttrIfNotCssOrThemeType));
    }
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() {
    return optionalAriaInfoForRole( AriaRole.status );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder ) {
    super.buildExtraElementCssClasses( cssBuilder );

    if(!hasBadgeStyle()) {
      // The same two colors as the inline styles, turned into classes by passing the CSS property
      // name to getCssClassForWidgetRenderer.
      cssBuilder.addOptionalClass(_backgroundColor.flatMap(gwc -> gwc.getCssClassForWidgetRenderer("background-color")));
      cssBuilder.addOptionalClass(_textColor.flatMap(gwc -> gwc.getCssClassForWidgetRenderer("color")));
    } else {
      cssBuilder.addClass(_badgeStyleCss);
    }

    // Small is the default: the class is added whenever the large-style flag is false.
    cssBuilder.addConditionalClass( !((BadgeWidget) getWidget()).isUseLargeStyle(), "gw-badge-small" );
  }

  @Override
  protected void populateModel( HtmlTemplate.Model model ) {
    super.populateModel( model );

    // The text is put even when it is null, which happens when no text handle is configured. The
    // icon goes through putOptional.
    model.put( "text", ((BadgeWidget) getWidget()).getText() );
    model.putOptional( "icon", getIconHtml((IWidgetWithIcon) getWidget()) );
  }

}
