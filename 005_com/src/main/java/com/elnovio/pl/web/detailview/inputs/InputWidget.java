/*
 * Input widget wrapping a value widget and exposing the label and value presentation flags read by
 * InputWidgetRenderer. Most answers come straight from its InputWidgetConfig. Bold value depends
 * on editability, label-above is evaluated as an expression against this widget, and the value
 * section widths are normalised with a pixel default.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.value.RadioButtonValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidget;

import java.util.Optional;

public class InputWidget<T extends InputWidgetConfig> extends ValueWrapperWidget<T> implements IInput
{
  /**
   * Radio button attached from outside through setRadioButton; it stays null until that call.
   */
  private RadioButtonValueWidget _radioButton;

  public InputWidget( T config )
  {
    super( config );
  }

  @Override
  public PCFElement getPcfElement()
  {
    return this;
  }

  @Override
  protected WidgetAlignment getDefaultAlignment()
  {
    return WidgetAlignment.LEFT;
  }

  public boolean isBoldLabel()
  {
    return getConfig().isBoldLabel();
  }

  public boolean isBoldValue()
  {
    // If the field is writable, ignore the boldValue flag in the XML, since it
    // is not relevant
    return getConfig().isBoldValue() && !isEditable( null );
  }

  public boolean isLabelAbove()
  {
    IMethodHandle labelAboveExpression = getConfig().isLabelAbove();
    // A missing expression counts as false, and only a result equal to Boolean.TRUE counts as
    // true, so a null or non-Boolean result also gives false.
    return labelAboveExpression != null && Boolean.TRUE.equals( labelAboveExpression.invoke( this ) );
  }

  public boolean isSuppressEmptyLabel()
  {
    return getConfig().isSuppressEmptyLabel();
  }

  public void setRadioButton( RadioButtonValueWidget radioButton )
  {
    _radioButton = radioButton;
  }

  public RadioButtonValueWidget getRadioButton()
  {
    return _radioButton;
  }

  protected ValueWidgetConfig getValueWidgetConfig()
  {
    return getConfig().getValueWidgetConfig();
  }

  @Override
  public Optional<String> getValueSectionWidth()
  {
    // An absent width stays empty; a present one is passed through processLengthWithPxDefault
    // before it reaches the renderer.
    return getConfig().getValueSectionWidth().map( this::processLengthWithPxDefault );
  }

  @Override
  public Optional<String> getValueSectionMinWidth()
  {
    return getConfig().getValueSectionMinWidth().map( this::processLengthWithPxDefault );
  }

  @Override
  public Optional<String> getValueSectionMaxWidth()
  {
    return getConfig().getValueSectionMaxWidth().map( this::processLengthWithPxDefault );
  }

}
