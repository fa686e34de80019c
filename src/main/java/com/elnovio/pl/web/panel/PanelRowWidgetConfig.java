/*
 * Holds a panel row's height limits and its column divider setting. Unset heights come back as
 * empty Optionals, and the divider flag answers whether children get dividers.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.layout.StyleableLayoutPanelWidgetConfig;
import com.elnovio.pl.web.config.sizing.IHeightSizing;

import java.util.Optional;

public class PanelRowWidgetConfig extends StyleableLayoutPanelWidgetConfig
                                  implements SkipWhenIdentifyingMeaningfulParent, IHeightSizing {

  private boolean _columnDivider;
  /**
   * The height values are kept as strings and returned unparsed.
   */
  private String  _height;
  private String  _minHeight;
  private String  _maxHeight;

  @Override
  public Optional<String> getHeight() {
    return Optional.ofNullable( _height );
  }

  @Override
  public Optional<String> getMinHeight() {
    return Optional.ofNullable( _minHeight );
  }

  @Override
  public Optional<String> getMaxHeight() {
    return Optional.ofNullable( _maxHeight );
  }

  @Override
  public boolean hasChildDividers() {
    return _columnDivider;
  }
}
