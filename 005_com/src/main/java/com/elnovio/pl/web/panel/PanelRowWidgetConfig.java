/*
 * Holds the static settings of a panel row: a column divider flag and optional height, minimum
 * height and maximum height strings used for sizing.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.sizing.IHeightSizing;

import java.util.Optional;

public class PanelRowWidgetConfig
  extends AbstractPanelDefWidgetConfig
  implements PanelContainerConfig, IHeightSizing
{
  private boolean _columnDivider; // false by default
  private String _height;
  private String _minHeight;
  private String _maxHeight;


  public boolean hasColumnDivider() {
    return _columnDivider;
  }

  /**
   * Each height getter wraps its field, so an unset value comes back as an empty Optional rather
   * than null.
   */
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
}
