/*
 * Backs a badge widget by evaluating its config's method handles with the widget itself as
 * argument. Text, text color, background color and badge style are computed on each call, while
 * the large-style flag is read directly. BadgeWidgetRenderer reads the colors and style once, in
 * its constructor.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.action.icon.IWidgetWithIcon;

import gw.api.web.BadgeStylesEnum;
import gw.api.web.color.GWColor;

import java.util.Optional;

/**
 * Implements the gw.api.web.Badge in Studio.
 */
public class BadgeWidget<T extends BadgeWidgetConfig> extends Widget<T> implements IWidgetWithIcon<BadgeWidgetConfig> {
  public BadgeWidget( T config ) {
    super( config );
  }

  /**
   * An absent text handle yields null, not an empty string. A handle result that is not a String
   * fails the cast.
   */
  public final String getText() {
    return ((BadgeWidgetConfig)getConfig()).getText()
            .map( text -> (String) text.invoke( this ) )
            .orElse( null );
  }

  public final Optional<GWColor> getTextColor() {
    return ExpressionUtil.getGWColor( ((BadgeWidgetConfig) getConfig()).getTextColor(), this);
  }

  public final Optional<GWColor> getBackgroundColor() {
    return ExpressionUtil.getGWColor( ((BadgeWidgetConfig) getConfig()).getBackgroundColor(), this );
  }

  /**
   * Unlike the other getters this one is not final, so subclasses may override how the style is
   * resolved.
   */
  public Optional<BadgeStylesEnum> getBadgeStyle() {
    return ExpressionUtil.getValue(((BadgeWidgetConfig) getConfig()).getBadgeStyle(), this);
  }

  public final boolean isUseLargeStyle() {
    return ((BadgeWidgetConfig) getConfig()).isUseLargeStyle();
  }

}
