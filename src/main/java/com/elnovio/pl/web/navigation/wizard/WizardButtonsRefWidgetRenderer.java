/*
 * Renders a step's wizard-buttons reference by rendering the wizard's shared button bar in its
 * place.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.google.common.collect.ImmutableList;
import com.elnovio.pl.web.adaptor.render.ChildOnlyRenderer;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.render.RenderContext;

import java.util.List;

public class WizardButtonsRefWidgetRenderer<T extends WizardButtonsRefWidget<?>> extends ChildOnlyRenderer<T> {

  public WizardButtonsRefWidgetRenderer( RenderContext context, T widget ) {
    super( context, widget );
  }

  @Override
  public List<HtmlPart> renderChildren() {
    // getReferencedWidget throws a configuration error outside a Wizard; otherwise the bar renders
    // as a single part.
    WizardButtonsWidget wizardButtons = (WizardButtonsWidget) getWidget().getReferencedWidget();
    return ImmutableList.of( getContext().renderWidget( wizardButtons ) );
  }

}
