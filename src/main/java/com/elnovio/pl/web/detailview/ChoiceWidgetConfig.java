/*
 * Configuration for a ChoiceWidget, holding the radio-button config and an option method handle.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidgetConfig;
import com.elnovio.pl.web.widget.WidgetConfig;

import java.util.Collections;
import java.util.List;

public class ChoiceWidgetConfig extends WidgetConfig
{
  private IMethodHandle _option;
  private ChoiceRadioButtonValueWidgetConfig _radioButtonConfig;

  public ChoiceRadioButtonValueWidgetConfig getRadioButtonConfig()
  {
    return _radioButtonConfig;
  }
  public IMethodHandle getOption()
  {
    return _option;
  }

  @Override
  public List<PCFElementConfig> getCustomChildren()
  {
    // The radio-button config is reported as the only custom child, so it is handled alongside the
    // other child configs.
    return Collections.singletonList( _radioButtonConfig );
  }
}
