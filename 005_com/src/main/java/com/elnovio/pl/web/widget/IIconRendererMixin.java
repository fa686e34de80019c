/*
 * Builds the nested HTML for an icon from an icon type, an optional color and an optional icon
 * string. The widget-based helpers take type, color and string from the widget and differ only in
 * tooltip, extra classes and the minimized flag. They all pass these to the six-argument
 * getIconHtml. That method fills class, attribute and style builders and places them in the "icon"
 * template model.
 */
package com.elnovio.pl.web.widget;

import com.google.common.base.Strings;
import com.elnovio.pl.htmltemplate.HtmlTemplate;
import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.adaptor.render.TemplateRendererMixin;

import gw.api.web.color.GWColor;

import java.util.Optional;

public interface IIconRendererMixin extends TemplateRendererMixin {
  /**
   * Yields an element with only the base class: customIconClass with no string passes the
   * emptiness check and matches no switch case.
   */
  default Optional<NestedTemplate> getEmptyIconHtml() {
    return getIconHtml( IconTypeEnum.customIconClass, Optional.empty(), Optional.empty(), null, null, false );
  }

  default Optional<NestedTemplate> getIconHtmlWithTooltip( IWidgetWithIcon<?> widget, String tooltip ) {
    return getIconHtml( widget.getIconType(), widget.getIconColor(), widget.getIconStr(), tooltip, null, false );
  }

  default Optional<NestedTemplate> getIconHtml( IWidgetWithIcon<?> widget ) {
    return getIconHtml( widget.getIconType(), widget.getIconColor(), widget.getIconStr(), null, null, false );
  }

  default Optional<NestedTemplate> getMinimizedIconHtml( IWidgetWithIcon<?> widget, String tooltip ) {
    return getIconHtml( widget.getIconType(), widget.getIconColor(), widget.getIconStr(), tooltip, null, true );
  }

  default Optional<NestedTemplate> getIconHtmlWithAdditionalCssClases( IWidgetWithIcon<?> widget, String cssClasses ) {
    return getIconHtml( widget.getIconType(), widget.getIconColor(), widget.getIconStr(), null, cssClasses, false );
  }

  default Optional<NestedTemplate> getIconHtml( IconTypeEnum iconType, Optional<GWColor> iconCol,
                                               Optional<String> iconOpt, String tooltip, String cssClasses,
                                               boolean minimized ) {
    // A missing or null icon string becomes empty. An empty string suppresses the icon for every
    // type except customIconClass, which may still get classes through cssClasses.
    String iconStr = iconOpt.map( Strings::nullToEmpty ).orElse( "" );
    if( iconStr.isEmpty() && iconType != IconTypeEnum.customIconClass ) {
      return Optional.empty();
    }

    CssClassBuilder classBuilder = new CssClassBuilder();
    HtmlAttributeBuilder attrBuilder = new HtmlAttributeBuilder();
    HtmlStyleBuilder styleBuilder = new HtmlStyleBuilder();
    // Minimized icons get gw-icon-min and gw-min-visible instead of gw-icon.
    if( minimized ) {
      classBuilder.addClass( "gw-icon-min" ).addClass( "gw-min-visible" );
    }
    else {
      classBuilder.addClass( "gw-icon" );
    }
    // An empty tooltip is passed as null, the same as no tooltip.
    attrBuilder.addAttribute( "data-gw-tooltip", Strings.emptyToNull( tooltip ) );

    // Each file or glyph type adds a type class plus a class built from the icon string. For
    // example, gwFontGlyph with "bell" gives gw-fa5-icon, gw-fa5-icon-bell and gw-font-icon.
    // pngFileName instead sets a background image under img/app/, and customIconClass adds nothing
    // here.
    switch( iconType ) {
      case pngFileName:
        classBuilder.addClass( "gw-png-icon" );
        attrBuilder.addAttribute( "style", "background-image: url('img/app/" + iconStr + "')" );
        break;
      case gwFontGlyph:
        classBuilder.addClass( "gw-fa5-icon" );
        classBuilder.addClass( "gw-fa5-icon-" + iconStr );
        classBuilder.addClass( "gw-font-icon" );
        break;
      case svgFileName:
        classBuilder.addClass( "gw-svg-icon" );
        classBuilder.addClass( "gw-svg-icon-" + iconStr );
        classBuilder.addClass( "gw-font-icon" );
        break;
      case customerFontGlyph:
        classBuilder.addClass( "gw-customer-font-icon" );
        classBuilder.addClass( "gw-customer-font-icon-" + iconStr );
        classBuilder.addClass( "gw-font-icon" );
        break;
    }

    // The color becomes an inline color style or a CSS class, depending on which one GWColor
    // returns.
    styleBuilder.addOptionalStyle( "color", iconCol.flatMap( col -> col.getInlineAttrIfNotCssOrThemeType() ) );
    classBuilder.addOptionalClass( iconCol.flatMap( col -> col.getCssClassForWidgetRenderer( "color" ) ) );
    classBuilder.addClass( cssClasses );

    HtmlTemplate.Model model = getTemplateModel( "icon" );
    model.put( "classBuilder", classBuilder );
    model.put( "attrBuilder", attrBuilder );
    model.put( "styleBuilder", styleBuilder );

    return Optional.of( NestedTemplate.create( model ) );
  }
}
