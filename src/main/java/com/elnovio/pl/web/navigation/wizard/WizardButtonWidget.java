/*
 * A toolbar button in the wizard's shared button bar. Whether it is the default button, and which
 * keyboard shortcut it uses, depend on the reference widget found in the wizard's current step.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.panel.toolbar.ToolbarButtonWidget;
import com.elnovio.pl.web.render.RenderContext;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class WizardButtonWidget<T extends WizardButtonWidgetConfig> extends ToolbarButtonWidget<T> {

  public WizardButtonWidget( T config ) {
    super( config );
  }

  @Override
  public boolean shouldRegisterAsDefault( RenderContext context ) {
    // Assumes the location is a Wizard. The button is the default only when the current step's
    // reference widget names this button's type and shortcut registration is allowed.
    Wizard wizard = (Wizard) getLocation();
    WizardButtonsRefWidget refWidget = PCFElementFindUtil.findDescendentByClass(
      wizard.getCurrentStep(), PCFElementByClassCriteria.WIZARD_BUTTON_REF_WIDGET);
    return refWidget != null && refWidget.getDefaultButton() == getConfig().getType() && shouldRegisterShortcut( context );
  }

  @Override
  public Optional<Shortcut> getShortcut( RenderContext context ) {
    if( shouldRegisterShortcut( context ) ) {
      Wizard wizard = (Wizard) getLocation();
      WizardButtonsRefWidget refWidget = PCFElementFindUtil.findDescendentByClass(
        wizard.getCurrentStep(), PCFElementByClassCriteria.WIZARD_BUTTON_REF_WIDGET );
      String id = "";
      String shortcut = "";

      if( refWidget != null ) {
        shortcut = refWidget.getShortcut( getConfig().getType() );
        id = refWidget.getRenderId();
      }
      // A non-empty shortcut from the step's reference widget wins and is bound to that widget's
      // render id; otherwise the button's own shortcut and id are used. Example: a step that sets
      // only a cancel shortcut overrides Cancel, while Finish falls back to its own shortcut.
      if( StringUtils.isEmpty( shortcut ) ) {
        shortcut = getConfig().getShortcut();
        id = this.getRenderId();
      }

      if( StringUtils.isNotEmpty( shortcut ) && StringUtils.isNotEmpty( id ) ) {
        return Optional.of( new Shortcut( id, shortcut ) );
      }
    }
    return Optional.empty();
  }
}
