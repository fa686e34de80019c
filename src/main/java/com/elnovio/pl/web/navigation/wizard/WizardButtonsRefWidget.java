/*
 * Stands in for the enclosing Wizard's buttons widget. getReferencedWidget resolves it from the
 * current location, and the other accessors read the pick value, the default button and the cancel
 * and finish shortcuts from this widget's config.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.types.DefaultButtonType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.widget.RefWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.exception.GWConfigurationException;

public class WizardButtonsRefWidget<T extends WizardButtonsRefWidgetConfig> extends Widget<T> implements RefWidget {
  public WizardButtonsRefWidget(T config) {
    super(config);
  }

  Object getPickedValue() {
    // A missing pick-value handle yields null; otherwise the handle is invoked with this widget as
    // its argument.
    return ((WizardButtonsRefWidgetConfig)getConfig()).getPickValue() == null ? null : ((WizardButtonsRefWidgetConfig)getConfig()).getPickValue().invoke(this);
  }

  public Widget getReferencedWidget() {
    Location location = getLocation();
    // Any location that is not a Wizard, including null, fails with a configuration error that
    // names where this widget is declared.
    if (location instanceof Wizard) {
      return ((Wizard) location).getWizardButtons();
    } else {
      throw new GWConfigurationException("WizardButtons at " + getFileAndLineNumber() + " are being used outside of a Wizard.");
    }
  }

  DefaultButtonType getDefaultButton() {
    return ((WizardButtonsRefWidgetConfig)getConfig()).getDefaultButton();
  }

  String getShortcut(DefaultButtonType type) {
    // Only CANCEL and FINISH map to configured shortcuts; any other type, or null, returns null.
    String shortcut = null;
    if (type == DefaultButtonType.CANCEL) {
      shortcut = ((WizardButtonsRefWidgetConfig)getConfig()).getCancelShortcut();
    } else if (type == DefaultButtonType.FINISH) {
      shortcut = ((WizardButtonsRefWidgetConfig)getConfig()).getFinishShortcut();
    }
    return shortcut;
  }
}
