package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.types.MediumType;
import com.elnovio.pl.web.config.types.WidgetAlignment;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidgetConfig;

/**
 * DetailView Widget Input
 *  A Input Widget wrapping a value: <Input ValueWidget=?/>
 */
public class InputWidgetConfig extends ValueWrapperWidgetConfig {
  /**
   * Neither a value widget class nor a value widget config is given; both reach the superclass as
   * null.
   */
  public InputWidgetConfig() {
    this(null, null);
  }

  public InputWidgetConfig(Class valueWidgetClass) {
    this(valueWidgetClass, null);
  }

  public InputWidgetConfig(Class valueWidgetClass, ValueWidgetConfig valueWidget) {    
    super(valueWidgetClass, valueWidget);
    // Inputs start left-aligned; a later setAlign overrides this.
    setAlign(WidgetAlignment.LEFT);
  }

  /**
   * Bold label, label above and bold value all default to false until set.
   */
  private boolean _boldLabel;
  public void setBoldLabel(boolean boldLabel) {
    _boldLabel = boldLabel;
  }

  /**
   * Null means no presentation medium is specified.
   */
  private MediumType _medium = null;
  public void setMedium(MediumType medium) {
    _medium = medium;
  }

  private boolean _labelAbove;
  public void setLabelAbove(boolean labelAbove) {
    _labelAbove = labelAbove;
  }

  /**
   * @return whether the Label should be rendered bolded
   */
  public boolean isBoldLabel() {
    return _boldLabel;
  }

  /**
   * Return the presentation medium used by a Widget, if any.
   *
   * @return the presentation medium used by a Widget, if any.
   */
  public MediumType getMedium() {
    return _medium;
  }

  /**
   * @return whether the Label should be rendered above the value
   */
  public boolean isLabelAbove() {
    return _labelAbove;
  }

  private boolean _boldValue;
  public boolean isBoldValue() {
    return _boldValue;
  }

  public void setBoldValue(boolean boldValue) {
    _boldValue = boldValue;
  }
}
