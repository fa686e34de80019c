/*
 * Configuration for PanelColumn elements. It is never a naming container and never shows child
 * dividers, whatever element is passed in. Its width, minimum width and maximum width are kept as
 * strings and exposed through the IWidthSizing accessors. It also carries the
 * SkipWhenIdentifyingMeaningfulParent marker.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.layout.StyleableLayoutPanelWidgetConfig;
import com.elnovio.pl.web.config.sizing.IWidthSizing;

import java.util.Optional;

/**
 * The configuration data for &lt;PanelColumn&gt; elements.
 */

public class PanelColumnWidgetConfig extends StyleableLayoutPanelWidgetConfig implements SkipWhenIdentifyingMeaningfulParent, IWidthSizing {

  /**
   * Kept as raw strings; null means the size is not set, and each getter turns null into an empty
   * Optional.
   */
  private String _width;
  private String _minWidth;
  private String _maxWidth;



  @Override
  public boolean isNamingContainer(PCFElement pcfElement) {
    // Always false, so ids inside a column are not scoped by it.
    return false;
  }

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
  public boolean hasChildDividers() {
    return false;
  }
}
