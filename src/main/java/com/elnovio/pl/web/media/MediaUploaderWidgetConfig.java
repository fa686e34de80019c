/*
 * Holds the uploader settings: title, information-input flag, panel style, border, panel spacing,
 * left indent and six size strings. Each optional accessor wraps its possibly null field with
 * Optional.ofNullable, so an unset value comes back as an empty Optional rather than null. The
 * boolean flags read false until they are assigned.
 */
package com.elnovio.pl.web.media;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

public class MediaUploaderWidgetConfig extends ValueWrapperWidgetConfig implements IWidthSizing, IHeightSizing {

  private String _title;
  private boolean _hasInformationInput;
  private IMethodHandle _panelStyle;
  private boolean _border;
  /**
   * These panel spacing fields back getWidgetOuterSpacing and getWidgetInnerSpacing, so the panel
   * values are reported as the widget's own spacing.
   */
  private WidgetSpacing _panelOuterSpacing;
  private WidgetSpacing _panelInnerSpacing;
  private boolean _leftIndent;
  /**
   * Sizes are kept as raw strings and handed out unparsed; no unit or range is checked here.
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

  /**
   * The panel style handle is what callers receive as the widget style.
   */
  @Override
  public Optional<IMethodHandle> getWidgetStyle() {
    return Optional.ofNullable(_panelStyle);
  }

  @Override
  public boolean hasLeftIndent() {
    return _leftIndent;
  }

  public boolean hasInformationInput() {
    return _hasInformationInput;
  }

  public String getTitle() {
    return _title;
  }

}
