/*
 * A placeholder for the wizard's shared button bar that can sit inside a step. It resolves the
 * real bar through its enclosing Wizard location and exposes step-specific settings read from its
 * config: a picked value, a default button, and cancel and finish shortcuts.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.types.DefaultButtonType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.widget.RefWidget;
import com.elnovio.pl.web.widget.Widget;

import gw.pl.exception.GWConfigurationException;

public class WizardButtonsRefWidget<T extends WizardButtonsRefWidgetConfig> extends Widget<T>
  implements RefWidget {

  public WizardButtonsRefWidget( T config ) {
    super( config );
  }

  Object getPickedValue() {
    // Yields null when no pick-value handle is configured; otherwise it invokes the handle with
    // this widget as context.
    return getConfig().getPickValue() == null ? null : getConfig().getPickValue().invoke( this );
  }

  public Widget getRefWidget() {
    return null;
  }

  @Override
  public Widget getReferencedWidget() {
    Location location = getLocation();
    // Fails with a configuration error, rather than returning null, when the widget is not placed
    // within a Wizard.
    if( !( location instanceof Wizard ) ) {
      throw new GWConfigurationException( "WizardButtons at " + getFileAndLineNumber() + " are being used outside of a Wizard." );
    }
    return ( (Wizard) location).getWizardButtons();
  }

  DefaultButtonType getDefaultButton() {
     return getConfig().getDefaultButton();
  }

  String getShortcut( DefaultButtonType buttonType ) {
    if( buttonType == DefaultButtonType.CANCEL ) {
      return getConfig().getCancelShortcut();
    } else if( buttonType == DefaultButtonType.FINISH ) {
      return getConfig().getFinishShortcut();
    }
    return null;
  }
}
