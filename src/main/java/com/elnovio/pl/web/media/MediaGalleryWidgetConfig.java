/*
 * Holds the settings of a media gallery: the handles for the object list and the title, the page
 * size, a hide-data flag, and panel layout and sizing. The layout and sizing getters wrap their
 * fields in Optional.ofNullable, while the media and title getters return their handles as they
 * are, which may be null.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

/**
 * Configuration for a MediaGalleryWidget
 *
 */
public class MediaGalleryWidgetConfig extends WidgetConfig implements IWidthSizing, IHeightSizing {
  private IMethodHandle _mediaObjects;
  private IMethodHandle _title;
  /**
   * Zero when unset, since the field has no initializer; MediaGalleryWidget passes it on
   * unchanged.
   */
  private int _pageSize;
  /**
   * False when unset; read through MediaGalleryWidget.isHideData.
   */
  private boolean _hideData;

  /**
   * _panelStyle backs getWidgetStyle, and the _panel spacing fields back the widget spacing
   * getters.
   */
  private IMethodHandle _panelStyle;
  private boolean _border;
  private WidgetSpacing _panelOuterSpacing;
  private WidgetSpacing _panelInnerSpacing;
  private boolean _leftIndent;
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

  public IMethodHandle getMediaObjects() { return _mediaObjects; }

  public IMethodHandle getTitle() { return _title; }

  public int getPageSize() { return _pageSize; }

  public boolean isHideData() {
    return _hideData;
  }
}
