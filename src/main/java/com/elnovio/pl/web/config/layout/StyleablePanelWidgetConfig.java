package com.elnovio.pl.web.config.layout;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.AbstractPanelDefWidgetConfig;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

/**
 * Spacing and style fields left null are reported as empty Optionals, never null. Border and left
 * indent default to false.
 */
public abstract class StyleablePanelWidgetConfig extends AbstractPanelDefWidgetConfig {
  private IMethodHandle _panelStyle;
  private boolean _border;
  private WidgetSpacing _panelOuterSpacing;
  private WidgetSpacing _panelInnerSpacing;
  private boolean _leftIndent;
  
  /**
   * The WidgetSpacing of outer whitespace (margins) around the entire panel.
   */
  @Override
  public Optional<WidgetSpacing> getWidgetOuterSpacing() {
    return Optional.ofNullable(_panelOuterSpacing);
  }

  /**
   * The padding spacing around the contents of the panel
   */
  @Override
  public Optional<WidgetSpacing> getWidgetInnerSpacing() {
    return Optional.ofNullable(_panelInnerSpacing);
  }
  
  /**
   * Whether the panel has a drawn border
   */
  @Override
  public boolean hasBorder() {
    return _border;
  }
  
  /**
   * An IMethodHandle that evaluates to an inline string of CSS style attributes
   */
  @Override
  public Optional<IMethodHandle> getWidgetStyle() {
    return Optional.ofNullable(_panelStyle);
  }
  
  @Override
  public boolean hasLeftIndent() {
    return _leftIndent;
  }
}
