/*
 * Base for inputs that reference a panel, answering the IInput questions from
 * PanelInputWidgetConfig. The label and label-above settings are expressions evaluated against
 * this widget. Bold value, empty-label suppression and the value section widths are fixed, so the
 * panel never gets a bold value or value-section size styles.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.panel.PanelRefWidget;

import java.util.Optional;

public abstract class PanelInputWidget<T extends PanelInputWidgetConfig> extends PanelRefWidget<T> implements IInput
{

  public PanelInputWidget( T config )
  {
    super( config );
  }

  @Override
  public PCFElement getPcfElement()
  {
    return this;
  }

  @Override
  public String getLabel()
  {
    // The label expression is evaluated against this widget and converted to a string, with an
    // empty string as the fallback.
    return ExpressionUtil.asStringOrEmpty( getConfig().getLabel(), this );
  }

  @Override
  public String getLabelStyleClass()
  {
    return getConfig().getLabelStyleClass();
  }

  @Override
  public boolean isBoldLabel()
  {
    return getConfig().isBoldLabel();
  }

  @Override
  public boolean isBoldValue()
  {
    // These answers never depend on the config: bold value and empty-label suppression are always
    // false.
    return false;
  }

  @Override
  public boolean isSuppressEmptyLabel()
  {
    return false;
  }

  @Override
  public boolean isLabelAbove()
  {
    IMethodHandle labelAboveExpression = getConfig().isLabelAbove();
    // A missing expression, or any result other than Boolean.TRUE, means the label is not above.
    return labelAboveExpression != null && Boolean.TRUE.equals( labelAboveExpression.invoke( this ) );
  }

  @Override
  public Optional<String> getValueSectionWidth()
  {
    // With every value-section size empty, InputWidgetRenderer adds no min-width, max-width or
    // width style for panel inputs.
    return Optional.empty();
  }

  @Override
  public Optional<String> getValueSectionMinWidth()
  {
    return Optional.empty();
  }

  @Override
  public Optional<String> getValueSectionMaxWidth()
  {
    return Optional.empty();
  }
}
