/*
 * Configuration for a choice. It holds the value and option expressions and the radio button
 * config, and it exposes that radio button config as its single custom child.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementConfigFindUtil;
import com.elnovio.pl.web.detailview.inputs.InputWidgetConfig;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Collections;
import java.util.List;

public class ChoiceWidgetConfig extends WidgetConfig {

  private IMethodHandle _value;
  private IMethodHandle _option;
  private ChoiceRadioButtonValueWidgetConfig _radioButtonConfig;

  public ChoiceRadioButtonValueWidgetConfig getRadioButtonConfig() {
    return _radioButtonConfig;
  }

  public IMethodHandle getValue() {
    return _value;
  }

  public IMethodHandle getOption() {
    return _option;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren() {
    // singletonList accepts null, so while the radio button config is unset this returns a
    // one-element list holding null.
    return Collections.singletonList(_radioButtonConfig);
  }

  private InputWidgetConfig getFirstRadioButtonContainerWidget() {
    return PCFElementConfigFindUtil.findChild(this, InputWidgetConfig.class);
  }
}
