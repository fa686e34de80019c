/*
 * Holds an input column's width, height, label width, border and highlight settings, and exposes
 * the optional ones as Optional values for the width and height sizing interfaces.
 */
package com.elnovio.pl.web.detailview;

import com.google.common.base.Strings;
import com.elnovio.pl.web.config.sizing.IHeightSizing;
import com.elnovio.pl.web.config.sizing.IWidthSizing;
import com.elnovio.pl.web.widget.WidgetConfig;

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

  private boolean _hasBorders;
  private boolean _highlighted;

  public boolean isHasBorders()
  {
    return _hasBorders;
  }

  public boolean isHighlighted()
  {
    return _highlighted;
  }

  public Optional<String> getLabelWidth()
  {
    // An empty label width string becomes null first, so both unset and empty give an empty
    // Optional; the sizing getters below map only null to empty, so an empty string there stays
    // present.
    return Optional.ofNullable(Strings.emptyToNull(_labelWidth));
  }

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
