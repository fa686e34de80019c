/*
 * Image widget whose URL, thumb URL, fit, alt text, badge and style all come from one media image
 * object, not from the per-field handles in its config. onPreRender evaluates the config's media
 * object handle and wraps the result. Every getter then reads that wrapper and answers empty when
 * no object was resolved. onPreRender therefore has to run before these getters are used, and that
 * includes before ImageWidgetRenderer is built, because its constructor reads both URLs.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.system.expression.ExpressionUtil;

import gw.api.web.BadgeStylesEnum;
import gw.api.web.media.ImageStyle;
import gw.api.web.media.MediaImageExifObject;
import gw.api.web.media.MediaImageObject;
import gw.api.web.media.MediaImageWithThumbObject;
import gw.api.web.media.ObjectFit;

import java.util.Optional;

/**
 * Definition of an image widget that derives its information from a MediaImageExifObject.
 *
 */
public class ImageMediaObjectWidget<T extends ImageMediaObjectWidgetConfig> extends ImageWidget<T> {
  private MediaImageWithThumbObject _mediaImageObject;

  public ImageMediaObjectWidget(T config) {
    super(config);
  }

  @Override
  protected boolean onPreRender(boolean visible) {
    // The handle's value is cast to MediaImageExifObject and then wrapped; an empty or missing
    // handle leaves the field null.
    _mediaImageObject = ExpressionUtil.getValue(getConfig().getMediaImageObject(), this)
        .map(val -> (MediaImageExifObject) val)
        .map(ImageMediaObjectWrapper::new)
        .orElse(null);

    return super.onPreRender(visible);
  }

  public Optional<MediaImageWithThumbObject> getMediaObject() { return Optional.ofNullable(_mediaImageObject); }

  @Override
  public Optional<String> getImageURL() {
    return getMediaObject().map(MediaImageObject::getUrl);
  }

  @Override
  public Optional<String> getThumbURL() {
    return getMediaObject().map(MediaImageWithThumbObject::getThumbUrl);
  }

  @Override
  public Optional<ObjectFit> getObjectFit() {
    return getMediaObject().map(MediaImageObject::getObjectFit);
  }

  @Override
  public Optional<String> getAltText() {
    return getMediaObject().map(MediaImageObject::getAltText);
  }

  @Override
  public Optional<String> getBadgeText() {
    return getMediaObject().map(MediaImageObject::getBadgeLabel);
  }

  @Override
  public Optional<BadgeStylesEnum> getBadgeStyle() {
    return getMediaObject().map(MediaImageObject::getBadgeStyle);
  }

  @Override
  public Optional<ImageStyle> getImageStyle() {
    return getMediaObject().map(MediaImageObject::getImageStyle);
  }

  /**
   * A wrapper for the media image object that ties it to this widget's render id.
   */
  private class ImageMediaObjectWrapper extends MediaImageWithThumbObjectWrapper {

    public ImageMediaObjectWrapper(MediaImageWithThumbObject source) {
      super(source);
    }

    @Override
    protected String getWidgetRenderId() {
      // Supplies this widget's render id to the wrapper, read at call time from the enclosing
      // widget.
      return ImageMediaObjectWidget.this.getRenderId();
    }
  }
}
