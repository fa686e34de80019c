package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.action.Shortcut;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.menus.MenuItemWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.widget.TopLevelPanelName;

import gw.pl.logging.LoggerCategory;

import java.util.Optional;

import org.apache.commons.lang.StringUtils;

/**
 * Menu link for one wizard step or step group. Its state is read from the step and from the
 * containing wizard.
 */
public class WizardMenuLinkWidget<T extends WizardMenuLinkWidgetConfig> extends MenuItemWidget<T> {

  // Wizard the containing wizard
  protected Wizard _wizard;
  // Step the step with which this wizard menu link widget is associated (this widget is a "link" to it)
  protected IWizardStep _step;

  public WizardMenuLinkWidget(T config, Wizard wizard, IWizardStep step) {
    super(config);
    _wizard = wizard;
    _step = step;

    // The link takes the step's id, so the step must be non-null and the two ids are always equal.
    setId(_step.getId());
  }

  /**
   * Is this link for the first step in the wizard?
   */
  public boolean isFirstStep() {
    // Identity comparison, not equals: a step regenerated as a new object no longer counts as the
    // same step.
    return _wizard.getFirstStep() == _step;
  }

  /**
   * Is this link for the first step that is visible?
   */
  public boolean isFirstVisibleSequentialStep() {
    return _wizard.getFirstVisibleSequentialStep() == _step;
  }

  /**
   * Is this link for the final step that is visible?
   */
  public boolean isFinalVisibleSequentialStep() {
    return _wizard.getFinalVisibleSequentialStep() == _step;
  }

  /**
   * Is this a link to an independent step?
   */
  public boolean isIndependentStep() {
    return _step.isIndependent();
  }

  /**
   * @return The step this menu item links to
   */
  public IWizardStep getStep() {
    return _step;
  }

  /**
   * @return The label to display for the wizard step
   */
  @Override
  public String getLabel() {
    String val = _step.getLabel();
    if (val == null) {
      LoggerCategory.CONFIG.error("No label defined for wizard step " + this + " with screen " + getScreen().getId());
      return null;
    }
    return val;
  }

  /**
   * @return True if the wizard step has been visited
   */
  public boolean isVisited() {
    return _step.isVisited();
  }

  /**
   * @return false if step is different than the current step in the wizard
   */
  @Override
  public boolean leadsToCurrentLocation() {
    WizardStep currentStep = _wizard.getCurrentStep();
    // Compares by id rather than identity. A null current step never leads here.
    return currentStep != null && currentStep.getId().equals(_step.getId());
  }

  /**
   * Checks if this step has been visited AND is visitable.  For a step group, checks whether any such step is in it.
   */
  @Override
  public boolean hasPermittedAction() {
    // A group is permitted when at least one descendant step has been visited and is visitable.
    if (_step instanceof WizardStepGroup) {
      return findDefaultStep((WizardStepGroup) _step) != null;
    } else if (_step instanceof WizardStep) {
      return isStepEnabled((WizardStep) _step);
    } else {
      // Other kinds of steps have no permitted action
      return false;
    }
  }

  private boolean isStepEnabled(WizardStep step) {
    // A step that has never been visited is never enabled, whatever isStepVisitable would say.
    if (!_wizard.hasStepBeenVisited(step)) {
      // The step cannot be enabled if the current user has not yet visited it
      return false;
    } else {
      // Okay the step has been visited, can you just click on it to go to it or is there some canVisit() logic that prevents this?
      return _wizard.isStepVisitable(step);
    }
  }

  private WizardStep findDefaultStep(WizardStepGroup group) {
    // Returns the first matching descendant in search order, or null when no descendant step is
    // enabled.
    return (WizardStep) PCFElementFindUtil.findDescendantByCriteria(group, new PCFElementByClassCriteria() {
      @Override
      public boolean isMatch(PCFElement pcfElement) {
        return pcfElement instanceof WizardStep && isStepEnabled((WizardStep) pcfElement);
      }
    });
  }

  /**
   * Goes to the step associated with this link, or to the first enabled step of a step group.
   */
  public void gotoStep() {
    // A leaf step is entered directly. A group goes to its first visited and visitable descendant.
    _wizard.go(_step instanceof WizardStep ? (WizardStep) _step : findDefaultStep((WizardStepGroup) _step));
  }

  /**
   * @return the visibility of the step
   */
  @Override
  public boolean isWidgetVisible(boolean renderedOnly, RenderContext renderContext, Boolean parentEditable) {
    // Leaf steps ask the wizard for their visibility. Groups answer for themselves. The render
    // arguments play no part here.
    if (_step instanceof WizardStep) {
      return _wizard.isStepVisible((WizardStep) _step);
    } else {
      return _step.isVisible();
    }
  }

  /**
   * @return true if this is a step group that collapses when not current and does not lead to the current location
   */
  public boolean isCollapsed() {
    // Only groups flagged collapse-if-not-current ever collapse, and only while neither they nor a
    // descendant lead to the current location.
    if (_step instanceof WizardStepGroup && ((WizardStepGroup) _step).isCollapseIfNotCurrent()) {
      return !leadsToCurrentLocationOrAnyDescendentDoes();
    } else {
      return false;
    }
  }

  public Wizard getWizard() {
    return _wizard;
  }

  /**
   * Registers the step's shortcut, if the step has both an id and a shortcut
   */
  @Override
  public Optional<Shortcut> getShortcut(RenderContext context) {
    // A shortcut is offered only when registration is allowed and the step has both a non-empty id
    // and a non-empty shortcut.
    if (shouldRegisterShortcut(context)) {
      String eventId = _step.getId();
      String shortcut = _step.getShortcut();
      if (StringUtils.isNotEmpty(eventId) && StringUtils.isNotEmpty(shortcut)) {
        return Optional.of(new Shortcut(eventId, shortcut));
      }
    }
    return Optional.empty();
  }

  @Override
  public boolean hasIcon() {
    if (_step instanceof WizardStep) {
      return ((WizardStep) _step).hasIcon();
    }
    return super.hasIcon();
  }

  @Override
  public TopLevelPanelName getTopLevelPanelName() {
    return TopLevelPanelName.WEST;
  }

}
