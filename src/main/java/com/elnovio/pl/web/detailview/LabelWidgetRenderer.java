/*
 * Renders a label input with an optional icon, an optional font color and extra accessibility
 * info. The font color is read once when the renderer is built. Depending on the color's type, it
 * becomes either an inline color style or a CSS class. Bold labels are reported with heading level
 * 3.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlStyleBuilder;
import com.elnovio.pl.htmltemplate.build.NestedTemplate;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;
import com.elnovio.pl.web.detailview.inputs.InputWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.IIconRendererMixin;

import gw.api.locale.DisplayKey;
import gw.api.web.aria.AriaInfo;
import gw.api.web.aria.AriaInfoKey;
import gw.api.web.color.GWColor;

import java.util.Optional;

public class LabelWidgetRenderer<T extends LabelWidget<?>> extends InputWidgetRenderer<T> implements IIconRendererMixin
{
  /**
   * Read in a field initializer so the styles and the CSS classes both use the same color value.
   */
  private final Optional<GWColor> _fontColor = getWidget().getFontColor();

  public LabelWidgetRenderer( RenderContext renderContext, T labelWidget )
  {
    super( renderContext, labelWidget );
  }

  @Override
  protected Optional<NestedTemplate> getLabelIcon()
  {
    // Requires the widget to implement IWidgetWithIcon; the cast fails otherwise.
    return getIconHtml( (IWidgetWithIcon) getWidget() );
  }

  @Override
  protected void buildExtraElementStyles( HtmlStyleBuilder styleBuilder )
  {
    super.buildExtraElementStyles( styleBuilder );
    styleBuilder.addOptionalStyle( "color", _fontColor.flatMap( col -> col.getInlineAttrIfNotCssOrThemeType() ) );
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addOptionalClass( _fontColor.flatMap( col -> col.getCssClassForWidgetRenderer( "color" ) ) );
  }

  @Override
  protected int getAriaHeadingLevelForLabel()
  {
    // Bold labels report heading level 3, and all others report -1 in place of a level.
    return getWidget().isBoldLabel() ? 3 : -1;
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo() 
  {
    // Starts from the inherited accessibility info, or a fresh one when there is none, and adds
    // the label role description.
    return Optional.of(super.defaultAriaInfo().orElse( AriaInfo.create() )
        .with( AriaInfoKey.ROLEDESCRIPTION, DisplayKey.get("Web.Aria.Label.LabelWidgetRoleDescription") ) );
  }
}
