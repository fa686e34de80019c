package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.system.validation.ValidationUtilInternal;
import com.elnovio.pl.web.config.PCFElement;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.controller.lifecycle.HtmlPart;
import com.elnovio.pl.web.menus.MenuLinksWidget;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationGroup;
import com.elnovio.pl.web.navigation.screen.ScreenWidget;
import com.elnovio.pl.web.render.RenderContext;
import com.elnovio.pl.web.value.ValueWidget;
import com.elnovio.pl.web.widget.WebMessageContext;
import com.elnovio.pl.web.widget.WebMessageContextImpl;
import com.elnovio.pl.web.widget.Widget;

import gw.api.validation.ValidationResult;
import gw.api.web.wizard.WizardInfo;
import gw.pl.exception.GWConfigurationException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * A series of steps, separately viewable, that modify the model under an overall
 * transactional umbrella.
 */
public class Wizard<T extends WizardConfig> extends Location<T> implements pcf.api.Wizard {
  private WizardStep _currentStep = null;
  private WizardStep _lastStep = null;
  private WizardStep _highWaterMark = null;
  /**
   * Built lazily by refreshStepList and reset to null by clearCachedSteps; every step lookup reads
   * it through getWizardSteps.
   */
  private WizardStep[] _cachedSteps;
  private ValueWidgetChangedHelper _valueWidgetChangedHelper;
  private WizardLocationMethods _locationMethods;
  /**
   * Null means not yet computed; getUnsavedStateCache fills it on demand.
   */
  private Boolean _hasUnsavedStateCache = null;

  public Wizard(T compiledElement) {
    super(compiledElement);
    _valueWidgetChangedHelper = new ValueWidgetChangedHelperImpl();
    _locationMethods = new WizardLocationMethodsImpl();
  }

  protected final void resetUnsavedStateCache() {
    _hasUnsavedStateCache = null;
  }

  protected void onEnter() {
    super.onEnter();
    // Searches forward from the initial index and falls back to earlier steps; throws
    // IllegalStateException if no sequential step is visitable.
    WizardStep initialStep = getVisitableStep(getInitialStepIndex(), 1);
    goDirectlyToStep(initialStep, false);
    setActiveWizardOnRootGroup();

    if (isDraftOnEnter()) {
      // a draft on enter recomputes the unsaved state lazily
      resetUnsavedStateCache();
    } else {
      // otherwise take the unsaved state the location has on enter
      _hasUnsavedStateCache = super.hasUnsavedState();
    }
  }

  private boolean isDraftOnEnter() {
    IMethodHandle expr = getWizardConfig().getIsDraftOnEnter();

    return expr != null && Boolean.TRUE.equals(expr.invoke(this));
  }

  protected void onResume() {
    super.onResume();
    setActiveWizardOnRootGroup();
  }

  protected final void setActiveWizardOnRootGroup() {
    if (isUseParentGroupContext()) {
      LocationGroup rootLG = getRootLocationGroup();
      if (rootLG != null) {
        rootLG.setActiveWizard(this);
      }
    }
  }

  protected void onLeave() {
    clearActiveWizardFromRootGroup();
    super.onLeave();
  }

  protected final void clearActiveWizardFromRootGroup() {
    if (isUseParentGroupContext()) {
      LocationGroup rootLG = getRootLocationGroup();
      // Only clears the registration if it still points at this wizard, so leaving does not unset
      // another wizard that took over.
      if (rootLG != null && rootLG.getActiveWizard() == this) {
        rootLG.setActiveWizard(null);
      }
    }
  }

  /**
   * This configuration property specifies whether the Wizard is part of a parent LocationGroup.
   *
   * @return true if this Wizard is part of a parent LocationGroup, false otherwise
   */
  public boolean isUseParentGroupContext() {
    return false; // default behavior
  }

  /**
   * Menu links widget for this wizard.
   * @return the wizard's menu links
   */
  public MenuLinksWidget getMenuLinks() {
    WizardMenuLinksWidget wizardMenus = getWizardConfig().getWizardMenuLinks(this, false);
    if (wizardMenus != null) {
      return wizardMenus;
    } else {
      // If we don't have a menus, fall
      //  back to the base class's implementation
      return super.getMenuLinks();
    }
  }

  public MenuLinksWidget getAdditionalMenuLinks() {
    if (isUseParentGroupContext()) {
      LocationGroup rootLG = getRootLocationGroup();
      if (rootLG != null) {
        return rootLG.getMenuLinks();
      }
    }

    WizardMenuLinksWidget wizardMenuLinks = getWizardConfig().getWizardMenuLinks(this, true);
    if (wizardMenuLinks != null) {
      return wizardMenuLinks;
    } else {
      // If we don't have a menus, fall
      //  back to the base class's implementation
      return super.getAdditionalMenuLinks();
    }
  }

  protected int getInitialStepIndex() {
    return 0;
  }

  protected WizardInfo createWizardInfo() {
    return new WizardInfo(this);
  }

  /**
   * Rebuilds the step array from every step set, in child order, and rejects duplicate IDs,
   * because all lookups by ID return the first match.
   */
  final void refreshStepList() {
    List steps = new ArrayList();
    addWizardSteps(steps);

    _cachedSteps = (WizardStep[]) steps.toArray(new WizardStep[steps.size()]);

    // Ensure uniqueness of the IDs
    Set stepIds = new HashSet();
    for (int i = 0; i < _cachedSteps.length; i++) {
      WizardStep step = _cachedSteps[i];
      if (!stepIds.add(step.getId())) {
        throw new GWConfigurationException(
            "Multiple Wizard steps with the same ID \"" + step.getId() + "\"");
      }
    }

    // Due to the possible visibility change in the wizard steps, also refresh the wizard
    // location menu items
    MenuLinksWidget menuLinks = getMenuLinks();
    if (menuLinks instanceof WizardMenuLinksWidget) {
      ((WizardMenuLinksWidget) menuLinks).refreshChildMenuItems();
    }
  }

  private void addWizardSteps(List steps) {
    List wizardStepSets = getChildren(PCFElementByClassCriteria.WIZARD_STEP_SET);
    for (int i = 0; i < wizardStepSets.size(); i++) {
      IWizardStepSet stepSet = (IWizardStepSet) wizardStepSets.get(i);
      stepSet.addWizardSteps(steps);
    }
  }

  public WizardStep[] getWizardSteps() {
    if (_cachedSteps == null) {
      refreshStepList();
    }
    return _cachedSteps;
  }

  /**
   * The step sets keep their own caches and are cleared as well; the next getWizardSteps call
   * rebuilds the array.
   */
  public void clearCachedSteps() {
    _cachedSteps = null;

    List wizardStepSets = getChildren(PCFElementByClassCriteria.WIZARD_STEP_SET);
    for (int i = 0; i < wizardStepSets.size(); i++) {
      IWizardStepSet stepSet = (IWizardStepSet) wizardStepSets.get(i);
      stepSet.clearCachedSteps();
    }
  }

  public final WizardStep getFirstStep() {
    WizardStep[] steps = getWizardSteps();
    if (steps.length > 0) {
      return steps[0];
    }
    return null;
  }

  public final WizardStep getFinalStep() {
    WizardStep[] steps = getWizardSteps();
    if (steps.length > 0) {
      return steps[steps.length - 1];
    }
    return null;
  }

  public final WizardStep getFirstVisibleSequentialStep() {
    for (WizardStep step : getWizardSteps()) {
      if (isStepVisible(step) && !step.isIndependent())
        return step;
    }
    return null;
  }

  public final WizardStep getFinalVisibleSequentialStep() {
    WizardStep[] steps = getWizardSteps();
    // Walks from the end; i is one past the index checked, so i - 1 stays in range.
    for (int i = steps.length; i > 0; i--) {
      WizardStep currentStep = steps[i - 1];
      if (isStepVisible(currentStep) && !currentStep.isIndependent())
        return currentStep;
    }
    return null;
  }

  public final WizardStep getCurrentStep() {
    return _currentStep;
  }

  /**
   * The last sequential step that was current before the current step.
   *
   * If the currentStep is Independent, then the lastStep is the step visited
   * before the Independent step.
   *
   * @return the last step
   */
  public WizardStep getLastStep() {
    return _lastStep;
  }

  /**
   * Sets the last step.
   * <p>
   * The last step is used to establish what to do when "back" is pressed on an Independent step.
   *
   * @param lastStep the new last step
   */
  protected void setLastStep(WizardStep lastStep) {
    _lastStep = lastStep;
  }

  public String getCurrentStepId() {
    return (_currentStep == null ? null : _currentStep.getId());
  }

  public int getCurrentStepIndex() {
    return getStepIndex(_currentStep);
  }

  /**
   * This returns the actual step of the high-water mark.
   *
   * <p>If the actual step has been set via setHighWaterMark(WizardStep) and that
   * step is invisible/disabled, but still part of the high-water mark, then the
   * high-water mark step is still adjusted to avoid "losing" the state.</p>
   *
   * @return The <code>WizardStep</code> that represents the step the user is
   * allowed to navigate to visually on the high-water mark. If there
   * is no step, then this returns null.
   */
  public WizardStep getHighWaterMark() {
    return _highWaterMark;
  }

  /**
   * Sets the high-water mark to the given step, or to the nearest earlier visitable
   * step if that one is not visitable. If the current step lies beyond the new
   * high-water mark, the wizard moves to the high-water mark step.
   *
   * @param highWaterMark The step to use as the high-water mark.
   */
  public void setHighWaterMark(WizardStep highWaterMark) {
    // A null or unknown step gives index -1. The first search then does nothing and the fallback
    // walks forward from 0, so the mark lands on the first visitable step.
    WizardStep newStep = getVisitableStep(getStepIndex(highWaterMark), -1);
    innerSetHighWaterMark(newStep);
    // If the current step is now past the mark, the wizard moves back onto the mark and re-enters
    // its screen.
    if (getCurrentStepIndex() > getHighWaterMarkIndex()) {
      goDirectlyToStep(newStep, true);
    }
  }

  /**
   * This gives subclasses an opportunity to take a reference to the wizard step.
   *
   * <p>If you're subclassing <code>Wizard</code> and need a reference to the step itself,
   * then you should override this method to hang onto the wizard step rather than
   * relying on the step Id to lookup the step in the wizard. The latter approach
   * can be expensive.</p>
   *
   * @param highWaterMark The <code>WizardStep</code> that represents the step of the user's
   *                      furthest position in the wizard.
   */
  protected void innerSetHighWaterMark(WizardStep highWaterMark) {
    _highWaterMark = highWaterMark;
  }

  /**
   * This returns the step Id of the high-water mark.
   *
   * <p>If the actual step has been set via setHighWaterMark(WizardStep) and that
   * step is invisible/disabled, but still part of the high-water mark, then the
   * high-water mark step is still adjusted to avoid "losing" the state.</p>
   *
   * @return The Id of the step as defined by the <code>WizardStep.getId()</code>.
   * If there is no step, then this returns null.
   */
  public String getHighWaterMarkId() {
    return (_highWaterMark == null ? null : _highWaterMark.getId());
  }

  /**
   * A high-water mark index number of 0 is the start.
   *
   * @return The index of the high-water mark being 0-based.  If there is no high-water
   * mark, then this is -1.
   */
  public int getHighWaterMarkIndex() {
    return getStepIndex(_highWaterMark);
  }

  /**
   * @return Returns true if the high-water mark is at the same step as the current step.
   */
  public boolean isAtHighWaterMark() {
    return ObjectUtils.equals(getCurrentStep(), getHighWaterMark());
  }

  public void moveToStep(String stepId) {
    // An unknown ID also resolves to the first visitable step.
    WizardStep step = getVisitableStep(getStepIndex(stepId), -1);
    if (_currentStep != null && step != null && !step.isIndependent()) {
      // On an independent step, only the step that "back" returns to is replaced; the current step
      // stays.
      if (_currentStep.isIndependent()) {
        _lastStep = step;
      } else {
        goDirectlyToStep(step, true);
      }
    }
  }

  public WizardStep getStep(String stepId) {
    WizardStep[] steps = getWizardSteps();
    for (int i = 0; i < steps.length; i++) {
      WizardStep step = steps[i];
      if (step.getId().equals(stepId)) {
        return step;
      }
    }
    return null;
  }

  /**
   * Given a step uses the ID of that step to return the index in this collection of
   * steps. If the step is null, then this returns -1.
   *
   * @param step The step to be located in this series of steps
   * @return The index of the step or -1 if the step is not found or the step is null
   */
  public int getStepIndex(WizardStep step) {
    return ((step == null)
        ? -1
        : getStepIndex(step.getId()));
  }

  /**
   * Given a step name traverses through all of the wizard steps to compare to this one.
   *
   * @param stepId This is the string value of the step id.
   * @return Returns 0-based index number of the step with this wizard step id.
   * If the step is not found at all, then -1 is returned.
   */
  public int getStepIndex(String stepId) {
    WizardStep[] steps = getWizardSteps();
    for (int i = 0; i < steps.length; i++) {
      WizardStep step = steps[i];
      if (step.getId().equals(stepId)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Calculates the next visitable or previous visitable sequential step from a
   * particular starting step. If none is found in the given direction, the other
   * direction is searched.
   * <p>
   * If no steps are visible/enabled, then an exception is thrown.
   *
   * @param startingIndex the starting index from which to begin looking for the preferred step.
   * @param delta         this tells which of the steps to find: -1=prev, 1=next
   * @return <code>WizardStep</code> that is visitable.
   * @throws IllegalStateException if no steps in this wizard are visitable
   */
  protected WizardStep getVisitableStep(int startingIndex, int delta) throws IllegalStateException {
    final WizardStep[] steps = getWizardSteps();
    // First pass walks in the delta direction and the second walks the other way from the
    // neighbour. With 5 steps, start 3 and delta -1, it checks 3, 2, 1, 0, then 4. Independent
    // steps are never returned.
    for (int index = startingIndex; index >= 0 && index < steps.length; index += delta) {
      if (!steps[index].isIndependent() && isStepVisitable(steps[index])) {
        return steps[index];
      }
    }
    for (int index = startingIndex - delta; index >= 0 && index < steps.length; index -= delta) {
      if (!steps[index].isIndependent() && isStepVisitable(steps[index])) {
        return steps[index];
      }
    }
    throw new IllegalStateException("No steps in the Wizard are visitable");
  }

  /**
   * Returns true if this step is determined to be visible.
   *
   * @param step This is the <CODE>WizardStep</CODE> to be checked for visibility.
   * @return true if this step is visible.
   */
  public boolean isStepVisible(WizardStep step) {
    return step.isVisible();
  }

  /**
   * A step that is visible may not be necessarily visitable.  A step is considered
   * visitable if (a) it is visible and (b) it is available.
   *
   * @param step This is the <CODE>WizardStep</CODE> to be checked for visitability.
   * @return true if this step is currently visitable.
   */
  public boolean isStepVisitable(WizardStep step) {
    return isStepVisible(step) && step.isAvailable();
  }

  public int getTotalNumberOfSteps() {
    int numSteps = 0;
    WizardStep[] wizardSteps = getWizardSteps();
    for (int i = 0; i < wizardSteps.length; i++) {
      WizardStep wizardStep = wizardSteps[i];
      if (isStepVisitable(wizardStep) && !wizardStep.isIndependent()) {
        numSteps++;
      }
    }
    return numSteps;
  }

  /**
   * The step number is 1-based and counts only visitable sequential steps. It is -1 when the
   * current step is independent or not visitable.
   */
  public int getCurrentStepNumber() {
    int numSteps = 0;
    WizardStep[] wizardSteps = getWizardSteps();
    for (int i = 0; i < wizardSteps.length; i++) {
      WizardStep wizardStep = wizardSteps[i];
      if (isStepVisitable(wizardStep) && !wizardStep.isIndependent()) {
        numSteps++;
        if (wizardStep == _currentStep) {
          return numSteps;
        }
      }
    }
    return -1;
  }

  public final void goDirectlyToStep(WizardStep step, boolean enterScreen) {
    goDirectlyToStep(step, enterScreen, this.isInEditMode());
  }

  private void goDirectlyToStep(WizardStep step, boolean enterScreen, boolean save) {

    // The history item is recorded before the checks below, even when the call throws or returns
    // early.
    PLDependencies.getBrowserHistory().recordHistoryItem();

    if (step == null)
      throw new RuntimeException("Attempt to navigate to null Wizard step");

    // Going to the current step is a no-op: nothing is left, saved or re-entered.
    if (step.getId().equals(getCurrentStepId()))
      return;

    if (hasCurrentStep())
      leaveCurrentStep(save, isMovingForward(_currentStep, step));
    // Only sequential steps become the last step, so "back" from an independent step lands on a
    // sequential one.
    if (_currentStep != null && !_currentStep.isIndependent()) {
      _lastStep = _currentStep;
    }
    _currentStep = step;
    // The mark only advances onto steps past it. Independent steps count as visited, so they never
    // move it.
    if (!hasStepBeenVisited(step))
      innerSetHighWaterMark(_currentStep);
    enterCurrentStep(enterScreen);
  }

  public boolean hasStepBeenVisited(WizardStep step) {
    // With no mark the index is -1 and every real step index is at least 0, so nothing sequential
    // counts as visited.
    return step.isIndependent() || getHighWaterMarkIndex() >= getStepIndex(step);
  }

  protected boolean hasCurrentStep() {
    return !StringUtils.isEmpty(getCurrentStepId());
  }

  public void go(WizardStep toStep) {
    onGo(toStep);
  }

  protected void onGo(WizardStep toStep) {
    PLDependencies.getNavigator().popAllAfterLocation(this);
    // Stays true until render resets it; meanwhile getKeyToAccessParentMessageContext returns
    // null.
    _isSwitchingStep = true;

    // Going back skips validation and saving when at the mark or when no value widget changed.
    // Moves forward and moves to or from independent steps count as not forward. Any other move is
    // made only if revalidation succeeds, and it saves per edit mode.
    if (!isMovingForward(_currentStep, toStep) && (isAtHighWaterMark() || !_valueWidgetChangedHelper.anyValueWidgetChanged(getScreen()))) {
      goDirectlyToStep(toStep, true, false);
      getWebMessageContext().clearMessages();
    } else {
      if (_locationMethods.reValidateModel()) {
        goDirectlyToStep(toStep, true);
      }
    }
  }

  public HtmlPart render(RenderContext context) {
    _isSwitchingStep = false;
    return super.render(context);
  }

  public void onNext() {
    // The cache is cleared before getNextStep, so the next step is chosen from the refreshed list.
    if (_currentStep.isRefreshStepsOnExit())
      clearCachedSteps();
    onGo(getNextStep());
  }

  public void onPrev() {
    onGo(getPrevStep());
  }

  public void onSkip(String destination) {
    onGo(getStep(destination));
  }

  protected WizardStep getNextStep() {
    String nextStepId = _currentStep.getNextStep();

    // On the last visitable step, the fallback search can return the current step or an earlier
    // one. hasNext compares indexes to catch this.
    if (nextStepId == null)
      return getVisitableStep(getCurrentStepIndex() + 1, 1);
    else
      return getStep(nextStepId);
  }

  protected WizardStep getPrevStep() {
    if (_currentStep.isIndependent())
      return _lastStep;
    else
      return getVisitableStep(getCurrentStepIndex() - 1, -1);
  }

  /**
   * This will save a draft of this wizard by committing its changes.
   *
   * @param shouldStartEditing If true, start editing afterwards when the wizard is not in edit mode.
   * @return Returns true if the changes were committed.
   */
  public boolean saveDraft(boolean shouldStartEditing) {
    return saveDraft(shouldStartEditing, false);
  }

  /**
   * This will save a draft of this wizard by committing its changes.
   *
   * @param shouldStartEditing    If true, start editing afterwards when the wizard is not in edit mode.
   * @param skipWidgetValidations Whether widget validation is skipped when committing.
   * @return Returns true if the changes were committed.
   */
  public boolean saveDraft(boolean shouldStartEditing, boolean skipWidgetValidations) {
    boolean bCommitted = commitChanges(skipWidgetValidations);
    // Only a successful commit clears the cached unsaved state; a failed commit keeps it.
    if (bCommitted) {
      resetUnsavedStateCache();
    }
    if (!isInEditMode() && shouldStartEditing) {
      startEditing();
    }
    return bCommitted;
  }

  protected void onPreRender() {
    super.onPreRender();
    // Computed before rendering so the whole render sees one value. onPostRender clears it so the
    // next request recomputes.
    getUnsavedStateCache(); // calculate cache in onPreRender
  }

  private boolean getUnsavedStateCache() {
    if (_hasUnsavedStateCache == null) {
      // The second case is for POST case, Push only modifying is handled by onEnter
      _hasUnsavedStateCache = getEditController().hasChangeToPersist()
          || ValueWidget.anyValueWidgetHasValueFromRequest(this);
    }

    return _hasUnsavedStateCache;
  }

  protected void onPostRender() {
    super.onPostRender();
    resetUnsavedStateCache();
  }

  public boolean hasUnsavedState() {
    // When the base location reports nothing unsaved, the cache is never consulted.
    if (!super.hasUnsavedState()) {
      return false;
    }

    return getUnsavedStateCache();
  }

  public void setPickedValueAndFinish(Object pickedValue) {
    setPickValue(pickedValue);
    finish();
  }

  // pcf.api.Wizard implementation

  public void next() {
    onNext();
  }

  public void previous() {
    onPrev();
  }

  public boolean saveDraft() {
    return saveDraft(true);
  }

  public void finish() {
    if (_locationMethods.reValidateModel()) {
      // Runs only after revalidation succeeds. The current step's exit hook comes before the
      // commit and the after-finish action.
      _currentStep.onExit();
      commitChanges();
      performAfterFinish();
    }
  }

  public void cancel() throws IllegalStateException {
    cancelChanges();
  }


  public void advanceToVisitableStep() {
    if (_currentStep != null &&
        !_currentStep.isIndependent() &&
        !isStepVisitable(_currentStep)) {
      WizardStep visitableStep = getVisitableStep(getCurrentStepIndex(), 1);
      goDirectlyToStep(visitableStep, true);
    }
  }

  public boolean hasCancel() {
    return !_currentStep.isIndependent();
  }

  public boolean hasNext() {
    // AlwaysShowNext overrides everything. Otherwise the next step must lie at a higher index,
    // since the fallback search can return an earlier step.
    if (_currentStep.isAlwaysShowNext())
      return true;
    if (_currentStep.isIndependent())
      return false;
    int nextStep = getStepIndex(getNextStep());
    return nextStep > getCurrentStepIndex();
  }

  public boolean isNextAvailable() {
    if (_currentStep.getAllowNext() != null) {
      return (Boolean) _currentStep.getAllowNext().invoke(_currentStep);
    } else {
      return true;
    }
  }

  public boolean hasPrev() {
    if (_currentStep.isIndependent()) {
      return _lastStep != null;
    }
    int prevStep = getStepIndex(getPrevStep());
    // Previous is offered only when the search found a step at a lower index.
    return prevStep < getCurrentStepIndex();
  }

  public boolean hasFinish() {
    if (_currentStep == null || _currentStep.isIndependent()) {
      return false;
    }

    if (_currentStep.getAllowFinish() != null) {
      return (Boolean) _currentStep.getAllowFinish().invoke(_currentStep);
    } else {
      WizardStep[] steps = getWizardSteps();
      // Uses visibility, not visitability, so a later visible but unavailable sequential step
      // still blocks finish.
      for (int i = getCurrentStepIndex() + 1; i < steps.length; i++) {
        if (!steps[i].isIndependent() && isStepVisible(steps[i])) {
          return false;
        }
      }
      return true;
    }
  }

  protected void enterCurrentStep(boolean enterScreen) {
    getCurrentStep().onEnterStep(enterScreen);
  }

  protected void leaveCurrentStep(boolean save, boolean movingForward) {
    // The exit hook runs only on forward moves; going back or to an independent step skips it.
    if (movingForward) {
      _currentStep.onExit();
    }
    if (_currentStep.isSave() && save) {
      try {
        // beforeSave runs with a thread-local validation result that is always cleared in finally.
        // A RuntimeException goes to throwValidationExceptionIfNeeded before the draft is saved.
        ValidationUtilInternal.setThreadLocalValidationResult();
        _currentStep.beforeSave();
      } catch (RuntimeException e) {
        throwValidationExceptionIfNeeded(e, null);
      } finally {
        ValidationResult.clearThreadLocalValidationResult();
      }
      // Passes false so the save itself does not start editing; editing restarts below, after the
      // screen is removed.
      saveDraft(false);
    }

    _currentStep.leaveAndRemoveScreen();
    // Later locations are popped before afterLeaveStep runs.
    PLDependencies.getNavigator().popAllAfterLocation(this);

    if (_currentStep.isSave() && save) {
      afterLeaveStep(movingForward);
      if (!isInEditMode()) {
        startEditing();
      }
    }
  }

  protected void afterLeaveStep(boolean movingForward) {
  }

  protected boolean isMovingForward(WizardStep currentStep, WizardStep newStep) {
    // Moves to or from independent steps are never forward, so onGo may take the no-validation
    // path for them.
    if (currentStep == null || newStep == null || currentStep.isIndependent() || newStep.isIndependent())  // No interest in going to/from tangential steps.
      return false;
    return getStepIndex(newStep) > getStepIndex(currentStep);
  }

  public String getTitle() {
    return getCurrentStep().getTitle();
  }

  public String getWizardTitle() {
    return getDestination().getTitle();
  }

  public String getWizardSubTitle() {
    IMethodHandle expr = ((WizardConfig) getConfig()).getSubtitle();
    return (String) (expr == null ? null : expr.invoke(this));
  }

  public ScreenWidget getScreen() {
    return getCurrentStep() == null ? null : getCurrentStep().getScreen();
  }

  public String getLocationName() {
    // Requires a current step.
    return getId() + "/" + _currentStep.getWizardStepOrScreenId();
  }

  public String getConfirmFinishMessage() {
    IMethodHandle finishConfirmation = ((WizardConfig) getConfig()).getFinishConfirmation();
    return (finishConfirmation != null) ? finishConfirmation.invoke(this).toString() : null;
  }

  protected void performAfterFinish() {
    if (getWizardConfig().getAfterFinish() != null) {
      getWizardConfig().getAfterFinish().action(this, null);
    }
  }

  /**
   * Message context backed by an anonymous group with no destination and no parent message
   * context.
   */
  private final WebMessageContext _parentWebMessageContext = new WebMessageContextImpl(new LocationGroup(((WizardConfig) getConfig()).getLocationGroupConfigForWebMessages()) {
    public Destination getDestination() {
      return null;
    }

    public WebMessageContext getParentWebMessageContext() {
      return null;
    }
  });

  public WebMessageContext getParentWebMessageContext() {
    return _parentWebMessageContext;
  }

  public String getKeyToAccessParentMessageContext() {
    // Returns no key while a step switch is pending, that is from onGo until the next render.
    if (_isSwitchingStep) {
      return null;
    }
    return getId();
  }

  /**
   * Replaces the default helper that checks for changed value widgets.
   */
  void setValueWidgetChangedHelper(ValueWidgetChangedHelper valueWidgetChangedHelper) {
    _valueWidgetChangedHelper = valueWidgetChangedHelper;
  }

  interface ValueWidgetChangedHelper {
    boolean anyValueWidgetChanged(PCFElement element);
  }

  /**
   * Replaces the default hook that calls reValidateModel.
   */
  void setLocationMethods(WizardLocationMethods locationMethods) {
    _locationMethods = locationMethods;
  }

  interface WizardLocationMethods {
    boolean reValidateModel();
  }

  private boolean _isSwitchingStep;

  private class ValueWidgetChangedHelperImpl
      implements ValueWidgetChangedHelper {
    public boolean anyValueWidgetChanged(PCFElement element) {
      return ValueWidget.anyValueWidgetChanged(element);
    }
  }

  private class WizardLocationMethodsImpl
      implements WizardLocationMethods {
    public boolean reValidateModel() {
      return locationReValidateModel();
    }
  }

  private boolean locationReValidateModel() {
    return reValidateModel();
  }

  public Widget getWizardButtons() {
    return getChild(WizardButtonsWidget.class);
  }

  protected WizardConfig getWizardConfig() {
    return (WizardConfig) getConfig();
  }

  @Override
  protected void onReturnFromPopup(boolean committed) {
    super.onReturnFromPopup(committed);
    if (!committed) { // keep the cache when the popup committed
      resetUnsavedStateCache();
    }
  }
}
