/*
 * Wraps a media object so that a missing image or thumbnail URL is replaced by a file-download
 * URL. That URL is built from the web controller's base URL, the widget render id supplied by the
 * subclass and a per-instance random id. All other accessors forward unchanged to the wrapped
 * source. Subclasses must implement getWidgetRenderId and may add query parameters through
 * getAdditionalParamString.
 */
package com.elnovio.pl.web.media;

import com.google.common.base.Strings;
import com.elnovio.pl.system.dependency.PLDependencies;

import gw.api.web.BadgeStylesEnum;
import gw.api.web.media.ImageStyle;
import gw.api.web.media.InputStreamSupplier;
import gw.api.web.media.MediaImageWithThumbObject;
import gw.api.web.media.ObjectFit;
import gw.document.DocumentsUtilBase;

public abstract class MediaImageWithThumbObjectWrapper<T extends MediaImageWithThumbObject> implements MediaImageWithThumbObject {

  private final T _source;
  /**
   * Five letters chosen once in the constructor, so the image and thumbnail URLs from one wrapper
   * carry the same value.
   */
  private final String _randomId;

  public MediaImageWithThumbObjectWrapper(T source) {
    _randomId = generateId();
    _source = source;
  }

  protected T getMediaObject() {
    return _source;
  }

  protected abstract String getWidgetRenderId();

  /**
   * A non-empty result is appended as is after "&"; an empty or null result adds nothing to the
   * URL.
   */
  protected String getAdditionalParamString() {
    return "";
  }

  private String generateId() {
    String possibleChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    StringBuilder id = new StringBuilder();

    // Math.random is below 1, so each pass picks an index from 0 to 51. For example, 0.5 times 52
    // is 26, which selects 'a'.
    for (int i = 0; i < 5; i++) {
      id.append( possibleChars.charAt(
          (int) Math.floor(Math.random() * possibleChars.length()))
      );
    }

    return id.toString();
  }

  @Override
  public String getUrl() {
    String url = getMediaObject().getUrl();
    // A URL set on the source takes precedence; null and empty both fall through to the generated
    // download URL.
    if (!Strings.isNullOrEmpty(url)) {
      return url;
    }

    String baseUrl = PLDependencies.getWebController().getBaseURL();
    // With widget id "w1" and random id "AbCdE" this yields the download URL followed by
    // "?widgetId=w1&randomId=AbCdE".
    String resultUrl = DocumentsUtilBase.FileDownloadURL(baseUrl) + "?widgetId=" + getWidgetRenderId() + "&randomId=" + _randomId;
    String additionalParamString = getAdditionalParamString();
    if (!Strings.isNullOrEmpty(additionalParamString))
    {
      resultUrl = resultUrl + "&" + additionalParamString;
    }
    return resultUrl;
  }

  @Override
  public String getThumbUrl() {
    String thumbUrl = getMediaObject().getThumbUrl();
    if (!Strings.isNullOrEmpty(thumbUrl)) {
      return thumbUrl;
    }

    String baseUrl = PLDependencies.getWebController().getBaseURL();
    // Differs from the full-image URL only by the leading thumb=true parameter.
    String resultUrl = DocumentsUtilBase.FileDownloadURL(baseUrl) + "?thumb=true&widgetId=" + getWidgetRenderId() + "&randomId=" + _randomId;
    String additionalParamString = getAdditionalParamString();
    if (!Strings.isNullOrEmpty(additionalParamString))
    {
      resultUrl = resultUrl + "&" + additionalParamString;
    }
    return resultUrl;
  }

  @Override
  public InputStreamSupplier getThumbInputStream() {
    return _source.getThumbInputStream();
  }

  @Override
  public String getAltText() {
    return _source.getAltText();
  }

  @Override
  public ObjectFit getObjectFit() {
    return _source.getObjectFit();
  }

  @Override
  public InputStreamSupplier getInputStream() {
    return _source.getInputStream();
  }

  @Override
  public String getBadgeLabel() {
    return _source.getBadgeLabel();
  }

  @Override
  public BadgeStylesEnum getBadgeStyle() {
    return _source.getBadgeStyle();
  }

  @Override
  public ImageStyle getImageStyle() {
    return _source.getImageStyle();
  }

  @Override
  public String getContentType() {
    return _source.getContentType();
  }

  @Override
  public long getFileSize() {
    return _source.getFileSize();
  }

  @Override
  public String getFileName() {
    return _source.getFileName();
  }
}
