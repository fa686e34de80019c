/*
 * Holds the settings of an input column sub-group and exposes the panel ones through the
 * overridden spacing, border, style and indent hooks, wrapping unset references in Optional.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.action.icon.WidgetWithIconConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

public class InputColumnSubGroupWidgetConfig extends WidgetWithIconConfig {
  /**
   * A method handle rather than text; getLabel returns it unevaluated.
   */
  private IMethodHandle _label;
  private boolean _useStandardInputLabelStyle;
  private IMethodHandle _panelStyle;
  private boolean _border;
  private WidgetSpacing _panelOuterSpacing;
  private WidgetSpacing _panelInnerSpacing;
  private boolean _leftIndent;

  @Override
  public Optional<WidgetSpacing> getWidgetOuterSpacing() {
    // An unset spacing gives an empty Optional instead of null.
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

  @Override
  public Optional<IMethodHandle> getWidgetStyle() {
    return Optional.ofNullable(_panelStyle);
  }

  @Override
  public boolean hasLeftIndent() {
    return _leftIndent;
  }

  public IMethodHandle getLabel() {
    return _label;
  }

  /**
   * Read by the renderer to decide whether to add the standard input label style class.
   */
  public boolean isUseStandardInputLabelStyle() {
    return _useStandardInputLabelStyle;
  }
}
