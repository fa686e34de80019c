/*
 * Holds the settings of a plain image widget: panel layout, sizing, and the image fields that
 * IImageWidget reads. Each getter wraps its field in Optional.ofNullable, so an unset field reads
 * as empty and the booleans read false. URL, thumb URL, alt text and badge values are method
 * handles that the widget evaluates against itself, while fit and image style are plain values.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.pl.web.widget.WidgetSpacing;

import gw.api.web.media.ImageStyle;
import gw.api.web.media.ObjectFit;

import java.util.Optional;

/**
 * Configuration for an image widget.
 */
public class ImageWidgetConfig extends WidgetConfig implements IImageWidgetConfig {
  /**
   * _panelStyle backs getWidgetStyle, and the _panel spacing fields back the widget spacing
   * getters.
   */
  private IMethodHandle _panelStyle;
  private boolean _border;
  private WidgetSpacing _panelOuterSpacing;
  private WidgetSpacing _panelInnerSpacing;
  private boolean _leftIndent;
  private IMethodHandle _imageURL;
  /**
   * When this handle yields a value, ImageWidgetRenderer shows the thumb as the primary image and
   * passes the full URL as the modal URL for the thumb click handler.
   */
  private IMethodHandle _thumbURL;
  /**
   * With no fit set, the renderer falls back to ObjectFit.Contain.
   */
  private ObjectFit _imageFit;
  private IMethodHandle _altText;
  private IMethodHandle _badgeText;
  private IMethodHandle _badgeStyle;
  private ImageStyle _imageStyle;
  /**
   * Size strings are kept as given, with no parsing or checking here.
   */
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;

  @Override
  public Optional<String> getWidth() {
    return Optional.ofNullable(_width);
  }

  @Override
  public Optional<String> getMinWidth() {
    return Optional.ofNullable(_minWidth);
  }

  @Override
  public Optional<String> getMaxWidth() {
    return Optional.ofNullable(_maxWidth);
  }

  @Override
  public Optional<String> getHeight() {
    return Optional.ofNullable(_height);
  }

  @Override
  public Optional<String> getMinHeight() {
    return Optional.ofNullable(_minHeight);
  }

  @Override
  public Optional<String> getMaxHeight() {
    return Optional.ofNullable(_maxHeight);
  }

  @Override
  public Optional<WidgetSpacing> getWidgetOuterSpacing() {
    return Optional.ofNullable(_panelOuterSpacing);
  }

  @Override
  public Optional<WidgetSpacing> getWidgetInnerSpacing() {
    return Optional.ofNullable(_panelInnerSpacing);
  }

  @Override
  public boolean hasBorder() {
    return _border;
  }

  @Override
  public Optional<IMethodHandle> getWidgetStyle() {
    return Optional.ofNullable(_panelStyle);
  }

  @Override
  public boolean hasLeftIndent() {
    return _leftIndent;
  }

  @Override
  public Optional<IMethodHandle> getImageURL() { return Optional.ofNullable(_imageURL); }

  @Override
  public Optional<IMethodHandle> getThumbURL() { return Optional.ofNullable(_thumbURL); }

  @Override
  public Optional<ObjectFit> getObjectFit() {
    return Optional.ofNullable(_imageFit);
  }

  @Override
  public Optional<IMethodHandle> getAltText() { return Optional.ofNullable(_altText); }

  @Override
  public Optional<IMethodHandle> getBadgeText() { return Optional.ofNullable(_badgeText); }

  @Override
  public Optional<IMethodHandle> getBadgeStyle() { return Optional.ofNullable(_badgeStyle); }

  @Override
  public Optional<ImageStyle> getImageStyle() { return Optional.ofNullable(_imageStyle); }
}
