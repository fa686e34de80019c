/*
 * Configuration for an input column: width and height bounds, label width, panel style, border and
 * left-indent flags, and inner and outer spacing. Each optional value is returned as an Optional
 * that is empty when its field is null.
 */
package com.elnovio.pl.web.detailview;

import com.google.common.base.Strings;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

public class InputColumnWidgetConfig extends WidgetConfig implements IWidthSizing, IHeightSizing
{
  private String _width;
  private String _minWidth;
  private String _maxWidth;
  private String _height;
  private String _minHeight;
  private String _maxHeight;
  private String _labelWidth;
  private IMethodHandle _panelStyle;
  private boolean _border;
  /**
   * The panel spacings are returned as the widget's outer and inner spacing.
   */
  private WidgetSpacing _panelOuterSpacing;
  private WidgetSpacing _panelInnerSpacing;
  private boolean _leftIndent;

  @Override
  public Optional<WidgetSpacing> getWidgetOuterSpacing()
  {
    return Optional.ofNullable( _panelOuterSpacing );
  }

  @Override
  public Optional<WidgetSpacing> getWidgetInnerSpacing()
  {
    return Optional.ofNullable( _panelInnerSpacing );
  }

  @Override
  public boolean hasBorder()
  {
    return _border;
  }

  @Override
  public Optional<IMethodHandle> getWidgetStyle()
  {
    // The panel style is returned as an expression handle rather than a resolved style value.
    return Optional.ofNullable( _panelStyle );
  }

  @Override
  public boolean hasLeftIndent()
  {
    return _leftIndent;
  }

  public Optional<String> getLabelWidth()
  {
    // An empty label width counts as unset: "" gives an empty Optional while "120" gives Optional
    // of "120", and whitespace is not trimmed.
    return Optional.ofNullable( Strings.emptyToNull( _labelWidth ) );
  }

  @Override
  public Optional<String> getWidth()
  {
    return Optional.ofNullable( _width );
  }

  @Override
  public Optional<String> getMinWidth()
  {
    return Optional.ofNullable( _minWidth );
  }

  @Override
  public Optional<String> getMaxWidth()
  {
    return Optional.ofNullable( _maxWidth );
  }

  @Override
  public Optional<String> getHeight()
  {
    return Optional.ofNullable( _height );
  }

  @Override
  public Optional<String> getMinHeight()
  {
    return Optional.ofNullable( _minHeight );
  }

  @Override
  public Optional<String> getMaxHeight()
  {
    return Optional.ofNullable( _maxHeight );
  }
}
