/*
 * Configures a choice radio button so that its action sets the widget's model to the configured
 * option. A single action listener is shared by all instances; it casts the event source, so it
 * expects that source to be a choice radio button widget.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.AbstractActionListener;
import com.elnovio.pl.web.action.ActionListener;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.symbol.SymbolProviderElement;
import com.elnovio.pl.web.widget.WidgetEvent;

public class ChoiceRadioButtonValueWidgetConfig extends RadioButtonValueWidgetConfig {

  private static final ActionListener ACTION_LISTENER = new AbstractActionListener() {
    @Override
    public void onAction(SymbolProviderElement eventSource, WidgetEvent event) {
      ChoiceRadioButtonValueWidget widget = (ChoiceRadioButtonValueWidget) eventSource;
      widget.choose();
    }
  };

  private IMethodHandle _option;

  public ChoiceRadioButtonValueWidgetConfig() {
    setAction(ACTION_LISTENER);
  }

  public IMethodHandle getOption() {
    return _option;
  }

}
