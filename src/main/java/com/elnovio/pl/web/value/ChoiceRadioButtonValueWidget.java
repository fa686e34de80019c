package com.elnovio.pl.web.value;

import com.elnovio.pl.web.config.expression.IMethodHandle;

import gw.entity.TypeKey;

import org.apache.commons.lang.ObjectUtils;

/**
 * A radio button assigns a set value to the widget model.
 */
public class ChoiceRadioButtonValueWidget<T extends ChoiceRadioButtonValueWidgetConfig> extends RadioButtonValueWidget<T> {

  public ChoiceRadioButtonValueWidget(T config) {
    super(config);
  }

  /**
   * @return true if the model value is the same as the {@code option}.
   */
  @Override
  public boolean isChecked() {
    // A null model value compares as the empty string, and a TypeKey compares by its code, so an
    // option given as a typekey code matches.
    Object value = getModelValue();
    Object option = getOption().invoke(this);

    if (value == null) {
      value = "";
    }
    else if (value instanceof TypeKey) {
      value = ((TypeKey) value).getCode();
    }
    return ObjectUtils.equals(value, option);
  }

  /**
   * Sets the model value to the option value.
   */
  public void choose() {
    // Writes the raw option value, with no code-to-TypeKey conversion.
    Object option = getOption().invoke(this);
    setModelValue(option);
  }

  public IMethodHandle getOption() {
    return getConfig().getOption();
  }

  @Override
  public boolean isPostOnChange() {
    return true;
  }
}
