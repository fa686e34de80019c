package com.elnovio.pl.web.media;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.widget.IWidget;

import gw.api.web.BadgeStylesEnum;
import gw.api.web.media.ImageStyle;
import gw.api.web.media.ObjectFit;

import java.util.Optional;

/**
 * Common API contract for an Image based widget.
 */
public interface IImageWidget<T extends IImageWidgetConfig> extends IWidget<T> {

  /**
   * Get the image's URL
   *
   * @return the image's url
   */
  default Optional<String> getImageURL() { return ExpressionUtil.getString(getConfig().getImageURL(), this); }

  /**
   * Get the URL of a smaller sized, thumb image
   *
   * @return thumb image's URL
   */
  default Optional<String> getThumbURL() { return ExpressionUtil.getString(getConfig().getThumbURL(), this); }

  /**
   * Get the ObjectFit value for the image.
   */
  default Optional<ObjectFit> getObjectFit() { return getConfig().getObjectFit(); }

  /**
   * Get the image's alt text
   *
   * @return the alternate text string
   */
  default Optional<String> getAltText() { return ExpressionUtil.getString(getConfig().getAltText(), this); }

  /**
   * Get the image's badge text, if any
   *
   * @return the badge text, if any
   */
  default Optional<String> getBadgeText() { return ExpressionUtil.getString(getConfig().getBadgeText(), this); }

  /**
   * Get the image's badge style, if any
   *
   * @return the style, if any
   */
  default Optional<BadgeStylesEnum> getBadgeStyle() { return ExpressionUtil.getValue(getConfig().getBadgeStyle(), this); }

  /**
   * Gets the image style for the image.
   *
   * @return the image style, if any
   */
  default Optional<ImageStyle> getImageStyle() { return getConfig().getImageStyle(); }
}
