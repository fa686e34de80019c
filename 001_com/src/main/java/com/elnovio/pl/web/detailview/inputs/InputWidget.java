/*
 * Runtime input that wraps a value widget in a detail view. Its label and value flags are read
 * from the compiled InputWidgetConfig on each call. An optional radio button is held on the widget
 * itself.
 */
package com.elnovio.pl.web.detailview.inputs;

import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.config.types.MediumType;
import com.elnovio.pl.web.detailview.DetailViewWidget;
import com.elnovio.pl.web.value.RadioButtonValueWidget;
import com.elnovio.pl.web.value.ValueWidgetConfig;
import com.elnovio.pl.web.value.ValueWrapperWidget;

public class InputWidget extends ValueWrapperWidget {

  public InputWidget(InputWidgetConfig compiledConfig) {
    super(compiledConfig);
  }

  public boolean isBoldLabel() {
    return getInputWidgetConfig().isBoldLabel();
  }

  public boolean isBoldValue() {
    // Editable inputs never render a bold value, even when the config asks for one.
    return getInputWidgetConfig().isBoldValue() && !isEditable(null);
  }

  public MediumType getMedium() {
    return getInputWidgetConfig().getMedium();
  }

  public boolean isLabelAbove() {
    return getInputWidgetConfig().isLabelAbove();
  }

  /**
   * Stays null until setRadioButton is called; InputRenderer then prints an empty cell in place of
   * the radio button.
   */
  private RadioButtonValueWidget _radioButton;
  
  public void setRadioButton(RadioButtonValueWidget radioButton) {
    _radioButton = radioButton;
  }

  public RadioButtonValueWidget getRadioButton() {
    return _radioButton;
  }

  protected InputWidgetConfig getInputWidgetConfig() {
    return (InputWidgetConfig) getCompiledElement();
  }

  protected ValueWidgetConfig getValueWidgetConfig() {
    return getInputWidgetConfig().createValueWidgetConfig();
  }

  /**
   * Indicates if this is a DV with inline data.
   *
   * @return true if this is a DV with inline data
   */
  public boolean isDVInline() {
    // The inline flag comes from a DetailViewWidget ancestor of this input.
    return PCFElementFindUtil.findAncestor(this, DetailViewWidget.class).isInline();
  }

}
