/*
 * A choice groups inputs under one radio button. After creation it adds its own radio button
 * child, built from the config, and hands it to the first InputWidget child, if there is one, so
 * that input can show it. Children other than the radio button are available only while the choice
 * itself is available and its radio button is checked. The radio button itself follows only the
 * choice's availability.
 */
package com.elnovio.pl.web.detailview;

import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.PCFVerificationContext;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.detailview.inputs.InputWidget;
import com.elnovio.pl.web.value.ChoiceRadioButtonValueWidget;
import com.elnovio.pl.web.widget.Widget;

public class ChoiceWidget<T extends ChoiceWidgetConfig> extends Widget<T> {

  private ChoiceRadioButtonValueWidget _radioButton;

  public ChoiceWidget(T config) {
    super(config);
  }

  @Override
  protected void onPostCreate(PCFVerificationContext context) {
    super.onPostCreate(context);
    // onPostCreate needs the config to already hold the radio button config; this assertion checks
    // that only when Java assertions are enabled.
    assert getConfig().getRadioButtonConfig() != null :
        "onPrecompile did not get called for " + getId();
    _radioButton = new ChoiceRadioButtonValueWidget(getConfig().getRadioButtonConfig()) {

      /**
       * @return true when the parent, skipping a ChoiceWidget ancestor, is not a Widget or lets
       * this radio button be available; false otherwise;
       */
      @Override
      public boolean isAvailable() {
        // The radio button's availability is decided by the element above the choice, not by the
        // choice. A parent that is not a Widget always leaves it available.
        PCFElement parent = getParent();
        if (parent instanceof ChoiceWidget) {
          // skip the enclosing ChoiceWidget and ask its parent
          parent = parent.getParent();
        }
        return !(parent instanceof Widget) || ((Widget) parent).shouldChildBeAvailable(this);
      }
    };
    add(_radioButton);

    InputWidget radioButtonContainerWidget = getFirstRadioButtonContainerWidget();
    if (radioButtonContainerWidget != null) {
      radioButtonContainerWidget.setRadioButton(_radioButton);
    }
  }

  @Override
  public boolean shouldChildBeAvailable(PCFElement child) {
    // The radio button must not depend on its own checked state. For example, an available but
    // unchecked choice keeps its radio button available while making its other inputs unavailable.
    if (child == _radioButton) {
      return isAvailable();
    }
    return isAvailable() && _radioButton.isChecked();
  }

  private InputWidget getFirstRadioButtonContainerWidget() {
    return PCFElementFindUtil.findChild(this, InputWidget.class);
  }

  protected void setRadioButton(ChoiceRadioButtonValueWidget radioButton) {
    _radioButton = radioButton;
  }

  public ChoiceRadioButtonValueWidget getChoiceRadioValue() {
    return _radioButton;
  }

}
