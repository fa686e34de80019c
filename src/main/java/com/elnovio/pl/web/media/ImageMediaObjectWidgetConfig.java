/*
 * Image widget settings plus one method handle that yields the media image object; the getter
 * answers empty when the handle is unset.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import java.util.Optional;

/**
 * Configuration for an ImageMediaObjectWidget
 */
public class ImageMediaObjectWidgetConfig extends ImageWidgetConfig {
  private IMethodHandle _mediaImageObject;

  public Optional<IMethodHandle> getMediaImageObject() { return Optional.ofNullable(_mediaImageObject); }
}
