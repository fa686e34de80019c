/*
 * A menu entry for one wizard step or step group. It reports the step's label, position, visited
 * state and whether it is current, decides whether the link can be followed, and moves the wizard
 * when clicked. A step group is resolved to an enabled descendant step, both for the permission
 * check and for navigation.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.render.RenderContext;

import gw.pl.logging.LoggerCategory;

import java.util.Optional;

import org.apache.commons.lang3.StringUtils;

public class WizardMenuLinkWidget<T extends WizardMenuLinkWidgetConfig> extends MenuItemWidget<T> {

  protected Wizard _wizard;
  protected IWizardStep _step;

  @SuppressWarnings("UnusedDeclaration")
  public WizardMenuLinkWidget( T config, Wizard wizard, IWizardStep step ) {
    super( config );
    _wizard = wizard;
    _step = step;
    // The link takes the step's id, so each link's id matches the step it targets.
    setId( _step.getId() );
  }

  public boolean isFirstStep() {
    return _wizard.getFirstStep() == _step;
  }


  public boolean isFirstVisibleSequentialStep() {
    return _wizard.getFirstVisibleSequentialStep() == _step;
  }

  public boolean isFinalVisibleSequentialStep() {
    return _wizard.getFinalVisibleSequentialStep() == _step;
  }

  public boolean isIndependentStep() {
    return _step.isIndependent();
  }

  public IWizardStep getStep() {
    return _step;
  }

  @Override
  public String getLabel() {
    String val = _step.getLabel();
    if( val == null ) {
      // A missing label is logged as a configuration error and null is returned instead of
      // throwing.
      LoggerCategory.CONFIG.error( "No label defined for wizard step " + this + " with screen " + getScreen().getId() );
      return null;
    }
    return val;
  }

  public boolean isVisited() {
    return _step.isVisited();
  }

  @Override
  public boolean leadsToCurrentLocation() {
    WizardStep currentStep = _wizard.getCurrentStep();
    // Compares by id rather than identity, and is false when the wizard has no current step.
    return currentStep != null && currentStep.getId().equals( _step.getId() );
  }

  @Override
  public boolean hasPermittedAction() {
    // A group can be followed when some descendant step is enabled, and a plain step when it is
    // itself enabled. Any other step kind never can.
    if( _step instanceof WizardStepGroup ) {
      return findDefaultStep( (WizardStepGroup) _step ) != null;
    } else if( _step instanceof  WizardStep ) {
      return isStepEnabled( (WizardStep) _step );
    }
    return false;
  }

  /**
   * A step is enabled only if it has been visited and the wizard still considers it visitable.
   */
  private boolean isStepEnabled( WizardStep step ) {
    if ( !_wizard.hasStepBeenVisited( step ) ) {
      return false;
    }
    return _wizard.isStepVisitable( step );
  }

  private WizardStep findDefaultStep( WizardStepGroup stepGroup ) {
    // Searches the group's descendants for a WizardStep that passes isStepEnabled.
    return PCFElementFindUtil.findDescendantByCriteria( stepGroup, new PCFElementByClassCriteria() {
      @Override
      public boolean isMatch( PCFElement pcfElement ) {
        return pcfElement instanceof WizardStep && isStepEnabled( (WizardStep) pcfElement );
      }
    } );
  }

  public void gotoStep() {
    // A group link goes to the step that findDefaultStep finds, which is null when no descendant
    // is enabled; hasPermittedAction reports false in that same case.
    _wizard.go( _step instanceof WizardStep? (WizardStep) _step : findDefaultStep( (WizardStepGroup) _step ) );
  }

  @Override
  public boolean isWidgetVisible( boolean forAnsestor, RenderContext ctx, Boolean parentEditable ) {
    if( _step instanceof WizardStep ) {
      return _wizard.isStepVisible( (WizardStep) _step );
    }
    return _step.isVisible();
  }

  public boolean isCollapsed() {
    // Only groups flagged collapse-if-not-current can collapse, and only while neither they nor
    // any descendant lead to the current location.
    if( _step instanceof WizardStepGroup && ((WizardStepGroup)_step).isCollapseIfNotCurrent() ) {
      return !leadsToCurrentLocationOrAnyDescendentDoes();
    }
    return false;
  }

  public Wizard getWizard() {
    return _wizard;
  }

  @Override
  public Optional<Shortcut> getShortcut( RenderContext context ) {
    // Returns no shortcut unless the base check allows registration and both the step id and the
    // step shortcut are non-empty.
    if( shouldRegisterShortcut( context ) ) {
      String id = _step.getId();
      String shortcut = _step.getShortcut();

      if( StringUtils.isNotEmpty( id ) && StringUtils.isNotEmpty( shortcut ) ) {
        return Optional.of( new Shortcut( id, shortcut ) );
      }
    }
    return Optional.empty();
  }

}
