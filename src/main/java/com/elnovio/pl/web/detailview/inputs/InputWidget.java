/*
 * Adapts an input widget configuration into the properties a detail-view renderer queries. The
 * properties are label styling, whether the label sits above the value, and optional value-section
 * widths. Fixed facts come straight from the config. The label-above flag is a method handle
 * evaluated against this widget. Width strings pass through processLengthWithPxDefault before
 * callers see them.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.config.types.WidgetVerticalAlignment;
import com.elnovio.pl.web.value.ValueWrapperWidget;

import java.util.Optional;

public class InputWidget<T extends InputWidgetConfig> extends ValueWrapperWidget<T>
  implements IInput
{
  public InputWidget(T config)
  {
    super(config);
  }

  @Override
  public PCFElement getPcfElement() {
    return this;
  }

  @Override
  protected WidgetAlignment getDefaultAlignment()
  {
    return WidgetAlignment.LEFT;
  }

  @Override
  protected WidgetVerticalAlignment getDefaultVerticalAlignment()
  {
    // No default vertical alignment
    return null;
  }

  @Override
  public boolean isBoldLabel()
  {
    return getConfig().isBoldLabel();
  }

  @Override
  public boolean isBoldValue()
  {
    // Bold value styling applies only when the config asks for it and isEditable(null) reports
    // false.
    return getConfig().isBoldValue() && !isEditable( null );
  }

  @Override
  public boolean isLabelAbove() {
    // A missing handle, or one that returns anything other than Boolean.TRUE (including null),
    // counts as label beside the value.
    IMethodHandle labelAboveExpression = getConfig().isLabelAbove();
    return (labelAboveExpression != null && Boolean.TRUE.equals(labelAboveExpression.invoke(this)));
  }

  @Override
  public boolean isSuppressEmptyLabel() {
    return getConfig().isSuppressEmptyLabel();
  }

  @Override
  public Optional<String> getValueSectionWidth() {
    // An absent config width stays absent, so callers can tell "not set" apart from a processed
    // length.
    return getConfig().getValueSectionWidth().map(this::processLengthWithPxDefault);
  }

  @Override
  public Optional<String> getValueSectionMinWidth() {
    return getConfig().getValueSectionMinWidth().map(this::processLengthWithPxDefault);
  }

  @Override
  public Optional<String> getValueSectionMaxWidth() {
    return getConfig().getValueSectionMaxWidth().map(this::processLengthWithPxDefault);
  }
}
