/*
 * Plain image widget that takes every image value from its config through the IImageWidget
 * defaults.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.web.widget.Widget;

/**
 * Definition of an image widget.
 *
 */
public class ImageWidget<T extends ImageWidgetConfig> extends Widget<T> implements IImageWidget<T> {
  public ImageWidget(T config) {
    super(config);
  }
}
