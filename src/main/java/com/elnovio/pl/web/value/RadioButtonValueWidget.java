/*
 * Radio button widget whose value is set only through check, never from a raw request string, and
 * whose group name comes from config.
 */
package com.elnovio.pl.web.value;

import com.elnovio.pl.web.action.ActionEvent;
import com.elnovio.pl.web.adaptor.update.ValueUpdateContext;

public class RadioButtonValueWidget<T extends RadioButtonValueWidgetConfig> extends ValueWidget<T> {

  public RadioButtonValueWidget(T config) {
    super(config);
  }

  /**
   * Sets this radio button as the new selection, only if it is currently unchecked, and is editable/available
   */
  public void check(ValueUpdateContext context) {
    // Already checked, read-only or unavailable buttons are left alone, so repeated submissions of
    // the same selection fire no further events.
    if(!isChecked() && isEditable(null) && isAvailable()) {
      super.postSetValueFromRequest();
      super.queueOnChangeEventIfNeeded(context);
      widgetEvent(new ActionEvent(this));
      markChanged();
    }
  }

  public boolean isChecked() {
    return Boolean.TRUE.equals(getModelValue());
  }

  @Override
  public void setValueFromRequest(String valueFromRequest, ValueUpdateContext context) {
    // Selection arrives through check from the update handler instead.
    throw new UnsupportedOperationException("RadioButtonValueWidgets do not store request values");
  }

  public String getRadioButtonGroup() {
    return getConfig().getRadioButtonGroup();
  }
}
