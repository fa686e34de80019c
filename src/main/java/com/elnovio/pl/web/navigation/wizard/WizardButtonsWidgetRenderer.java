/*
 * Renders the wizard button bar by rendering its children only, relying entirely on the inherited
 * child-only renderer.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.render.RenderContext;

public class WizardButtonsWidgetRenderer<T extends WizardButtonsWidget<?>> extends ChildOnlyRenderer<T> {

  public WizardButtonsWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }
}
