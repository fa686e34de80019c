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

/**
 *  This interface exists for the convenience.  If a renderer needs to render an icon,
 *  such as on the left of a label, it can add this interface to the class definition.
 *  The icon HTML is built from the "icon" template model.
 */
public interface IIconRendererMixin extends TemplateRendererMixin {
  
  /**
   * Always returns a template, because customIconClass is the one type allowed through with no
   * icon string. The result carries only the base "gw-icon" class and the role and has no
   * type-specific class, since the switch has no customIconClass case.
   */
  default Optional<NestedTemplate> getEmptyIconHtml() {
    return getIconHtml(IconTypeEnum.customIconClass, Optional.empty(), Optional.empty(), Optional.empty(), null, null, false );
  }


  /**
   * If the widget exposes methods from the IWidgetWithIcon, then this method can be called to 
   * return the icon's HTML.  Optional.empty() is returned if there is no icon (no string or font 
   * and not a custom font class).  Otherwise, a Optional of the HTML is returned.
   */
  default Optional<NestedTemplate> getIconHtmlWithTooltip(IWidgetWithIcon<?> widget, String tooltip ) {
    return getIconHtml(widget.getIconType(), widget.getIconColor(), widget.getIconStr(), widget.getIconAltText(), tooltip, null, false );
  }

  default Optional<NestedTemplate> getIconHtml( IWidgetWithIcon<?> widget ) {
    return getIconHtml(widget.getIconType(), widget.getIconColor(), widget.getIconStr(), widget.getIconAltText(), null, null, false );
  }

  /**
   * The minimized form swaps "gw-icon" for "gw-icon-min" plus "gw-min-visible".
   */
  default Optional<NestedTemplate> getMinimizedIconHtml( IWidgetWithIcon<?> widget, String tooltip ) {
    return getIconHtml(widget.getIconType(), widget.getIconColor(), widget.getIconStr(), widget.getIconAltText(), tooltip, null, true );
  }

  /**
   * If the widget exposes methods from the IWidgetWithIcon, then this method can be called to 
   * return the icon's HTML.  Optional.empty() is returned if there is no icon (no string or font 
   * and not a custom font class).  Otherwise, a Optional of the HTML is returned.
   */
  default Optional<NestedTemplate> getIconHtmlWithAdditionalCssClases(IWidgetWithIcon<?> widget, String cssClasses ) {
    return getIconHtml(widget.getIconType(), widget.getIconColor(), widget.getIconStr(), widget.getIconAltText(), null, cssClasses, false );
  }
  
  /**
   * This method can be called if you have your icon configuration information stored in something 
   * other than a IWidgetWithIcon.  If that is the case, you must make sure to pass in the correct 
   * values to produce the correct icon HTML.
   */
  default Optional<NestedTemplate> getIconHtml(IconTypeEnum iconType, Optional<GWColor> iconCol, Optional<String> iconOpt, Optional<String> iconAltText, String tooltip, String cssClasses, boolean minimized ) {
    // An absent icon string becomes "". iconOpt itself must not be null.
    String iconStr = iconOpt.map(Strings::nullToEmpty).orElse("");
    // Every type except customIconClass needs an icon string. Without one, the result is empty and
    // nothing is rendered.
    if( iconStr.isEmpty() && iconType != IconTypeEnum.customIconClass ) {
      return Optional.empty();
    }
    
    CssClassBuilder classBuilder = new CssClassBuilder();
    HtmlAttributeBuilder attrBuilder = new HtmlAttributeBuilder();
    HtmlStyleBuilder styleBuilder = new HtmlStyleBuilder();
       
    
    if (minimized) {
      classBuilder.addClass("gw-icon-min")
        .addClass("gw-min-visible");
    } else {
      classBuilder.addClass("gw-icon");
    }
    
    // An empty tooltip is treated the same as a null one.
    attrBuilder.addAttribute("data-gw-tooltip", Strings.emptyToNull( tooltip ) );
    attrBuilder.addAttribute("role", "img");
    attrBuilder.addOptionalAttribute("aria-label", iconAltText );
    
    // The icon string is built into class names. For example, gwFontGlyph with "save" adds
    // "gw-fa5-icon-save". customIconClass matches no case, so it relies on cssClasses for its
    // look.
    switch( iconType ) {
      case pngFileName:
        classBuilder.addClass("gw-png-icon");
        // The icon string is used as a file name under img/app/, so "x.png" gives
        // url('img/app/x.png').
        attrBuilder.addAttribute("style", "background-image: url('img/app/"+iconStr+"')");
        break;
      case gwFontGlyph:
        classBuilder.addClass("gw-fa5-icon").addClass("gw-fa5-icon-"+iconStr).addClass("gw-font-icon");
        break;
      case svgFileName:
        classBuilder.addClass("gw-svg-icon").addClass("gw-svg-icon-"+iconStr).addClass("gw-font-icon");
        break;
      case customerFontGlyph:
        classBuilder.addClass("gw-customer-font-icon").addClass("gw-customer-font-icon-"+iconStr).addClass("gw-font-icon");
        break;
    }

    // A color is emitted either as an inline style or as a CSS class, depending on what the
    // GWColor supplies.
    styleBuilder.addOptionalStyle("color", iconCol.flatMap(col->col.getInlineAttrIfNotCssOrThemeType()));
    classBuilder.addOptionalClass(iconCol.flatMap(col->col.getCssClassForWidgetRenderer("color")));
    // Most callers pass null here. Only getIconHtmlWithAdditionalCssClases supplies classes.
    classBuilder.addClass(cssClasses);

    HtmlTemplate.Model model = getTemplateModel( "icon" );
    model.put("classBuilder", classBuilder);
    model.put("attrBuilder", attrBuilder);
    model.put("styleBuilder", styleBuilder);
    
    return Optional.of(NestedTemplate.create( model ));
  }

}
