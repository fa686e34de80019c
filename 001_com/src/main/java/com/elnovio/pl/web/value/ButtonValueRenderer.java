/*
 * Renders a value widget as a button whose text is the widget's current value as a string, with no
 * record-click script.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionWidget;
import com.elnovio.pl.web.action.ButtonRenderer;

public class ButtonValueRenderer extends ButtonRenderer {

  protected String getActionText( ActionWidget action )
  {
    return ( (ValueWidget) action ).getCurrentValueAsString();
  }

  protected String getOnRecordClick() { return null; }
}
