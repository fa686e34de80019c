/*
 * A runtime menu item for one wizard step or step group in the wizard's navigation links. Label,
 * shortcut and group visibility come from the step, while plain-step visibility, enabling and
 * navigation go through the Wizard. A plain step is enabled once it has been visited and is
 * visitable. A group is enabled when a descendant step meets that test, and choosing the group
 * goes to that step.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.logging.LoggerCategory;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.render.RenderContext;

public class WizardMenuLinkWidget extends MenuItemWidget {
  protected Wizard _wizard;
  protected IWizardStep _step;

  public WizardMenuLinkWidget( WizardMenuLinkWidgetConfig config, Wizard wizard, IWizardStep step ) {
    super( config );
    _wizard = wizard;
    _step = step;

    // The widget takes the step's id, so widgets and steps can be matched by id.
    setId( _step.getId() );
  }

  public IWizardStep getStep() {
    return _step;
  }

  public String getLabel() {
    String val = _step.getLabel();
    if( val == null ) {
      LoggerCategory.CONFIG.error( "No label defined for wizard step " + this + " with screen " + getScreen().getId() );
      // A missing label is logged as a configuration error and returns null rather than throwing.
      return null;
    }
    return val;
  }

  public boolean leadsToCurrentLocation() {
    WizardStep currentStep = _wizard.getCurrentStep();
    // Current only when a current step exists and its id equals this step's id.
    return currentStep != null && currentStep.getId().equals( _step.getId() );
  }

  public boolean isActionEnabled() {
    if( _step instanceof WizardStepGroup ) {
      return findDefaultStep( (WizardStepGroup) _step ) != null;
    }
    else if( _step instanceof WizardStep ) {
      return isStepEnabled( (WizardStep) _step );
    }
    // A step that is neither a plain step nor a group is never enabled.
    return false;
  }
  
  private boolean isStepEnabled(WizardStep step) {
    // A step is only enabled if it has been previously visited AND it is "visitable".
    if (!_wizard.hasStepBeenVisited(step)) {
      return false;
    }
    return _wizard.isStepVisitable(step);
  }

  private WizardStep findDefaultStep( WizardStepGroup group ) {
    // Returns the first descendant WizardStep that is both visited and visitable, or null, which
    // makes the group disabled.
    WizardStep wizardStep = (WizardStep) PCFElementFindUtil.findDescendent( group, new PCFElementByClassCriteria( WizardStep.class ) {
      public boolean isMatch( PCFElement pcfElement ) {
        return super.isMatch( pcfElement ) && isStepEnabled ( (WizardStep) pcfElement );
      }
    } );

    return wizardStep;
  }



  public void gotoStep() {
    // A plain step is navigated to directly; a group goes to its first enabled descendant step.
    _wizard.go( _step instanceof WizardStep ? (WizardStep) _step : findDefaultStep( (WizardStepGroup) _step ) );
  }

  public boolean isWidgetVisible( boolean renderedOnly, RenderContext renderContext, Boolean parentEditable ) {
    if (_step instanceof WizardStep) {
      return _wizard.isStepVisible( (WizardStep) _step );
    }
    return _step.isVisible();
  }

  public boolean isCollapsed() {
    if (_step instanceof WizardStepGroup && ((WizardStepGroup)_step).isCollapseIfNotCurrent()) {
      // Only groups flagged to collapse when not current do so, and only while neither they nor
      // any descendant lead to the current location.
      return !leadsToCurrentLocationOrAnyDescendentDoes(); 
    }
    return false;
  }

  public Wizard getWizard() {
    return _wizard;
  }

  public boolean isUsingMenuLinkRender() {
    return true;
  }

  public String getShortcut() {
    return _step.getShortcut();
  }
}
