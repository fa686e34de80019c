package com.elnovio.pl.web.navigation.wizard;

import java.util.List;

/**
 * An element of a wizard that contributes wizard steps.
 */
public interface IWizardStepSet
{
  /**
   * Appends this set's steps, in order, to the given list.
   */
  void addWizardSteps( List<WizardStep> steps );

  /**
   * Forgets the steps made for the previous call of addWizardSteps.
   */
  void clearCachedSteps();
}
