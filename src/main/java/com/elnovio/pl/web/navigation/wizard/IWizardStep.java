package com.elnovio.pl.web.navigation.wizard;

/**
 * A step of a wizard, or a group of steps, as its menu link shows it.
 */
public interface IWizardStep extends IWizardStepSet
{
  String getId();

  String getLabel();

  String getShortcut();

  boolean isVisible();

  boolean isVisited();

  /**
   * @return true when the step can be visited without visiting the steps before it
   */
  boolean isIndependent();
}
