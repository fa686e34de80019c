/*
 * The wizard's shared button bar, a plain container widget with no behaviour of its own.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.widget.Widget;

public class WizardButtonsWidget<T extends WizardButtonsWidgetConfig> extends Widget<T> {

  public WizardButtonsWidget( T config ) {
    super( config );
  }
}
