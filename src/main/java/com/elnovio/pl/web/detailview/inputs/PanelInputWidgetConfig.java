/*
 * Configuration for a panel input, holding size strings, label expressions and label styling.
 * PanelInputWidget evaluates the label and label-above expressions against the widget.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.panel.PanelRefWidgetConfig;

import java.util.Optional;

public class PanelInputWidgetConfig extends PanelRefWidgetConfig implements IHeightSizing, IWidthSizing
{

  /**
   * Size strings where null means unset; each getter wraps its value in an Optional that is empty
   * in that case.
   */
  private String              _width;
  private String              _minWidth;
  private String              _maxWidth;
  private String              _height;
  private String              _minHeight;
  private String              _maxHeight;
  /**
   * Label and label-above are expressions, not fixed values, so they are evaluated each time the
   * widget is asked rather than when the config is read.
   */
  private IMethodHandle       _label;
  private boolean             _boldLabel;
  /**
   * Returned as stored, so it may be null when no class is configured.
   */
  private String              _labelStyleClass;
  private IMethodHandle       _labelAbove;

  public IMethodHandle getLabel()
  {
    return _label;
  }

  public boolean isBoldLabel()
  {
    return _boldLabel;
  }

  public String getLabelStyleClass()
  {
    return _labelStyleClass;
  }

  public IMethodHandle isLabelAbove()
  {
    return _labelAbove;
  }

  public Optional<String> getWidth()
  {
    return Optional.ofNullable( _width );
  }

  public Optional<String> getMinWidth()
  {
    return Optional.ofNullable( _minWidth );
  }

  public Optional<String> getMaxWidth()
  {
    return Optional.ofNullable( _maxWidth );
  }

  public Optional<String> getHeight()
  {
    return Optional.ofNullable( _height );
  }

  public Optional<String> getMinHeight()
  {
    return Optional.ofNullable( _minHeight );
  }

  public Optional<String> getMaxHeight()
  {
    return Optional.ofNullable( _maxHeight );
  }

}
