package com.elnovio.pl.web.media;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.api.web.media.ImageStyle;
import gw.api.web.media.ObjectFit;

import java.util.Optional;

/**
 * Configuration for an image based widget.
 */
public interface IImageWidgetConfig {
  /**
   * The URL method handle
   *
   * @return the URL
   */
  Optional<IMethodHandle> getImageURL();

  /**
   * The thumb URL method handle
   *
   * @return thumb URL
   */
  Optional<IMethodHandle> getThumbURL();

  /**
   * The ObjectFit used to fit the image into the view.
   * @return the ObjectFit, if any
   */
  Optional<ObjectFit> getObjectFit();

  /**
   * Method handle returning the alt text
   *
   * @return alt text
   */
  Optional<IMethodHandle> getAltText();

  /**
   * Method handle returning the badge text
   *
   * @return badge text
   */
  Optional<IMethodHandle> getBadgeText();

  /**
   * Method handle returning the badge style
   *
   * @return the style
   */
  Optional<IMethodHandle> getBadgeStyle();

  /**
   * Gets the image style for the image.
   *
   * @return the image style, if any
   */
  Optional<ImageStyle> getImageStyle();
}
