/*
 * Image button widget: takes its action behaviour from ActionWidget and its image values from the
 * IImageWidget defaults, but never offers a thumbnail URL.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.web.action.ActionWidget;

import java.util.Optional;

/**
 * A widget representing an image button
 *
 */
public class ImageActionWidget<T extends ImageActionWidgetConfig> extends ActionWidget<T> implements IImageWidget<T> {
  public ImageActionWidget(T config) {
    super(config);
  }

  @Override
  public Optional<String> getThumbURL() {
    return Optional.empty();
  }
}
