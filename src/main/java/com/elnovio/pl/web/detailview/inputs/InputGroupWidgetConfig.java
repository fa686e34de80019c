/*
 * Holds the settings of an input group and exposes the panel ones through the overridden spacing,
 * border, style and indent hooks, wrapping unset references in Optional. The group counts as a
 * naming container only when it has an id.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.action.icon.WidgetWithIconConfig;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

public class InputGroupWidgetConfig extends WidgetWithIconConfig {
  /**
   * A method handle; InputGroupWidget evaluates it to get the label text.
   */
  private IMethodHandle _label;
  private IMethodHandle _panelStyle;
  private boolean _border;
  private WidgetSpacing _panelOuterSpacing;
  private WidgetSpacing _panelInnerSpacing;
  private boolean _leftIndent;

  @Override
  public Optional<WidgetSpacing> getWidgetOuterSpacing() {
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


  @Override
  public boolean isNamingContainer(PCFElement pcfElement) {
    // A null or empty id gives false, so only groups with an id act as a naming container.
    return !StringUtils.isEmpty(getId());
  }
}
