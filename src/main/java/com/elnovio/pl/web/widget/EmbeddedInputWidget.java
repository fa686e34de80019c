/*
 * Lets an embedded widget act as an input so that it can carry a label. Label text, label-above
 * and bold label come from EmbeddedInputWidgetConfig. Bold value, value-section widths and
 * empty-label suppression are fixed to false or empty, and the element returns itself as its page
 * element.
 */
package com.elnovio.pl.web.widget;

import com.elnovio.pl.system.expression.ExpressionUtil;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.detailview.inputs.IInput;

import java.util.Optional;

public class EmbeddedInputWidget<T extends EmbeddedInputWidgetConfig> extends EmbeddedWidget<T> implements IInput {

  public EmbeddedInputWidget(T config) {
    super(config);
  }

  @Override
  public String getLabel() {
    IMethodHandle label = getConfig().getLabel();
    // A missing label expression gives an empty string through asStringOrEmpty.
    return ExpressionUtil.asStringOrEmpty(label, this);
  }

  @Override
  public PCFElement<?> getPcfElement() {
    return this;
  }

  @Override
  public boolean isLabelAbove() {
    IMethodHandle labelAboveExpression = getConfig().isLabelAbove();
    // Only a result equal to Boolean.TRUE counts as true. A null handle, a null result or any
    // non-Boolean value all mean the label is not placed above.
    return labelAboveExpression != null && Boolean.TRUE.equals(labelAboveExpression.invoke(this));
  }

  @Override
  public boolean isBoldLabel() {
    return getConfig().isBoldLabel();
  }

  @Override
  public boolean isBoldValue() {
    return false;
  }

  @Override
  public Optional<String> getValueSectionWidth() {
    return Optional.empty();
  }

  @Override
  public Optional<String> getValueSectionMinWidth() {
    return Optional.empty();
  }

  @Override
  public Optional<String> getValueSectionMaxWidth() {
    return Optional.empty();
  }

  @Override
  public boolean isSuppressEmptyLabel() {
    return false;
  }

  @Override
  public String getLabelStyleClass() {
    return getConfig().getLabelStyleClass();
  }
}
