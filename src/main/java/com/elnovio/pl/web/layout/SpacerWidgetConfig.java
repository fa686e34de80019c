/*
 * Config for a spacer element that carries width and height sizing, each with optional minimum and
 * maximum bounds. All six sizes are stored as strings and returned wrapped in Optional, so a field
 * left null comes back as Optional.empty and callers can tell an unset size from a set one. The
 * class implements both the width and height sizing interfaces, so sizing code can read either
 * dimension from it.
 */
package com.elnovio.pl.web.layout;

import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Optional;

public class SpacerWidgetConfig extends WidgetConfig implements IWidthSizing, IHeightSizing
{
  /**
   * Null means unset; getWidth then returns empty. The same holds for the five fields below.
   */
  @SuppressWarnings("FieldCanBeLocal")
  private String _width;
  @SuppressWarnings("FieldCanBeLocal")
  private String _minWidth;
  @SuppressWarnings("FieldCanBeLocal")
  private String _maxWidth;
  @SuppressWarnings("FieldCanBeLocal")
  private String _height;
  @SuppressWarnings("FieldCanBeLocal")
  private String _minHeight;
  @SuppressWarnings("FieldCanBeLocal")
  private String _maxHeight;

  @Override
  public Optional<String> getWidth()
  {
    return Optional.ofNullable(_width);
  }

  @Override
  public Optional<String> getMinWidth()
  {
    return Optional.ofNullable(_minWidth);
  }

  @Override
  public Optional<String> getMaxWidth()
  {
    return Optional.ofNullable(_maxWidth);
  }

  @Override
  public Optional<String> getHeight()
  {
    return Optional.ofNullable(_height);
  }

  @Override
  public Optional<String> getMinHeight()
  {
    return Optional.ofNullable(_minHeight);
  }

  @Override
  public Optional<String> getMaxHeight()
  {
    return Optional.ofNullable(_maxHeight);
  }
}
