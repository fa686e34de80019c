/*
 * Exposes a badge's display values by evaluating the config's optional method handles against this
 * widget, so the text and colors are computed when read. The large-style flag is passed straight
 * through.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;

import gw.api.web.color.GWColor;

import java.util.Optional;

public class BadgeWidget<T extends BadgeWidgetConfig> extends Widget<T> implements IWidgetWithIcon<BadgeWidgetConfig> {

  public BadgeWidget( T config ) {
    super( config );
  }

  public final String getText() {
    // A missing text handle yields null, not an empty string.
    return getConfig().getText().map( m -> (String) m.invoke( this ) ).orElse( null );
  }

  public final Optional<GWColor> getTextColor() {
    return ExpressionUtil.getGWColor( getConfig().getTextColor(), this );
  }

  public final Optional<GWColor> getBackgroundColor() {
    return ExpressionUtil.getGWColor( getConfig().getBackgroundColor(), this );
  }

  public final boolean isUseLargeStyle() {
    return getConfig().isUseLargeStyle();
  }

}
