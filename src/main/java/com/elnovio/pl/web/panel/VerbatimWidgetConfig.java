/*
 * Holds the configuration read by verbatim widgets: a label expression, label style class and
 * warning flag. It also overrides the base widget's border, outer spacing and style expression.
 * The optional getters wrap nullable fields, so an unset spacing or style yields an empty Optional
 * rather than null.
 */
package com.elnovio.pl.web.panel;

import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.widget.WidgetConfig;
import com.elnovio.pl.web.widget.WidgetSpacing;

import java.util.Optional;

public class VerbatimWidgetConfig extends WidgetConfig {
  /**
   * Protected, unlike the other fields, so subclasses can access it directly.
   */
  protected IMethodHandle _label;
  private String _labelStyleClass;
  private boolean _warning;
  private IMethodHandle _widgetStyle;
  private boolean _border;
  private WidgetSpacing _widgetOuterSpacing;


  public IMethodHandle getLabel() {
    return _label;
  }

  public String getLabelStyleClass() {
    return _labelStyleClass;
  }

  public boolean isWarning() {
    return _warning;
  }

  @Override
  public Optional<WidgetSpacing> getWidgetOuterSpacing() {
    return Optional.ofNullable(_widgetOuterSpacing);
  }

  @Override
  public boolean hasBorder() {
    return _border;
  }

  @Override
  public Optional<IMethodHandle> getWidgetStyle() {
    return Optional.ofNullable(_widgetStyle);
  }
}
