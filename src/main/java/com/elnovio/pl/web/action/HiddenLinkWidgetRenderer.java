/*
 * Renders a hidden link as a wrapper element only, styled with the widget's own class plus
 * "gw-hidden", with no default ARIA info, and hands action wiring to the shared action helper
 * using "key" as the event kind.
 */
package com.elnovio.pl.web.action;

import com.elnovio.pl.htmltemplate.build.CssClassBuilder;
import com.elnovio.pl.htmltemplate.build.HtmlAttributeBuilder;
import com.elnovio.pl.web.adaptor.render.WrapperOnlyWidgetRenderer;
import com.elnovio.pl.web.render.RenderContext;

import gw.api.web.aria.AriaInfo;

import java.util.Optional;

public class HiddenLinkWidgetRenderer<T extends HiddenLinkWidget<?>> extends WrapperOnlyWidgetRenderer<T>
{
  private final ActionWidgetRenderHelper _actionHelper = new ActionWidgetRenderHelper(this);

  public HiddenLinkWidgetRenderer( RenderContext context, T widget )
  {
    super(context, widget);
  }

  @Override
  protected void buildExtraElementCssClasses( CssClassBuilder cssBuilder )
  {
    super.buildExtraElementCssClasses( cssBuilder );
    cssBuilder.addClass( getWidget().getStyleClass() );
    cssBuilder.addClass( "gw-hidden" );
  }

  @Override
  protected Optional<AriaInfo> defaultAriaInfo()
  {
    return Optional.empty();
  }

  @Override
  protected void buildExtraElementAttributes( HtmlAttributeBuilder attrBuilder )
  {
    super.buildExtraElementAttributes( attrBuilder );
    // Passes "key" where the image-button and link renderers pass "click", so the action is
    // attached to a key event rather than a click.
    _actionHelper.addActionExtraAttributes(attrBuilder, "key");
    // The disabled attribute is added exactly when the widget's action is not enabled.
    conditionallyAddDisabledAttributeToExistingAttrBuilder(attrBuilder, !getWidget().isActionEnabled() );
  }

  @Override
  public boolean alwaysAllowsShortcuts()
  {
    return true;
  }
}
