/*
 * Configures a panel column as a panel container that is never a naming container, with optional
 * width, minimum width and maximum width strings.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.SectionWidgetConfig;
import com.elnovio.pl.web.config.sizing.IWidthSizing;

import java.util.Optional;

public class PanelColumnWidgetConfig extends SectionWidgetConfig implements PanelContainerConfig, IWidthSizing
{
  private String _width;
  private String _minWidth;
  private String _maxWidth;


  /**
   * Returns false whatever element is passed.
   */
  @Override
  public boolean isNamingContainer( PCFElement pcfElement )
  {
    return false;
  }

  /**
   * A width that was never set comes back as an empty Optional rather than null; the same holds
   * for the minimum and maximum widths.
   */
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
}
