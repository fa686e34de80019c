/*
 * Groups wizard steps under a labelled section whose state is derived from its children. It
 * contributes no step of its own when steps are collected. It counts as visited when each visible
 * descendant step has been entered. It counts as independent only when it has at least one direct
 * step and all of them are independent.
 */
package com.elnovio.pl.web.navigation.wizard;

import com.elnovio.pl.web.config.SectionWidget;
import com.elnovio.pl.web.config.expression.IMethodHandle;
import com.elnovio.pl.web.config.find.PCFElementByClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;

import gw.pl.util.StringUtil;

import java.util.List;

public class WizardStepGroup extends SectionWidget<WizardStepGroupConfig> implements IWizardStep {

  public WizardStepGroup(final WizardStepGroupConfig config) {
    super(config);
  }

  @Override
  public void addWizardSteps(List<WizardStep> wizardStepList) {
    // Unlike WizardStep, the group itself is not added to the list; only steps from its nested
    // step sets are added.
    List<IWizardStepSet> wizardStepSets = getChildren( PCFElementByClassCriteria.WIZARD_STEP_SET );
    for( IWizardStepSet wizardStepSet : wizardStepSets ) {
      wizardStepSet.addWizardSteps( wizardStepList );
    }
  }

  @Override
  public void clearCachedSteps() {
  }

  public boolean isCollapseIfNotCurrent() {
    return getConfig().isCollapseIfNotCurrent();
  }

  @Override
  public String getLabel() {
    final IMethodHandle labelExpr = getConfig().getLabel();
    // A missing label expression yields null, which is kept distinct from converting the invoked
    // value.
    return labelExpr == null ? null : StringUtil.asStringOrEmpty(labelExpr.invoke(this));
  }

  @Override
  public boolean isVisited() {
    // Searches all descendants, not only direct children; a group with no visible steps counts as
    // visited.
    final List<WizardStep> wizardSteps = PCFElementFindUtil.findDescendentsByClass(this, WizardStep.class);
    for (final WizardStep wizardStep : wizardSteps) {
      if (wizardStep.isVisible() && !wizardStep.isVisited()) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean isIndependent() {
    List<WizardStep> wizardSteps = getChildren(PCFElementByClassCriteria.WIZARD_STEP);

    // Only direct child steps count, and the empty check makes an empty group non-independent,
    // since allMatch on an empty stream is true.
    return !wizardSteps.isEmpty() && wizardSteps.stream().allMatch( WizardStep::isIndependent);
  }

  @Override
  public String getShortcut() {
    return getConfig().getShortcut();
  }
}
