/*
 * Gives Gosu code a read-only view of the wizard widget behind a page location: its current step,
 * step count and step id.
 */
package gw.api.web.wizard;

import com.elnovio.pl.web.config.PCFTypeUtil;
import com.elnovio.pl.web.navigation.wizard.Wizard;

import gw.lang.PublishInGosu;

import pcf.api.Location;

@PublishInGosu
public class WizardInfo {
  private Wizard _wizard;

  public WizardInfo(Location wizard) {
    _wizard = (Wizard) PCFTypeUtil.getLocationWidget(wizard);
  }

  public String getCurrentStepNumber() {
    // Concatenating with an empty string turns the step number into its decimal text, e.g. 3
    // becomes "3".
    return "" + _wizard.getCurrentStepNumber();
  }

  public int getTotalNumberOfSteps() {
    return _wizard.getTotalNumberOfSteps();
  }

  public String getCurrentStepId() {
    return _wizard.getCurrentStepId();
  }

}
