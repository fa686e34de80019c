package gw.api.web.wizard;

import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.wizard.Wizard;

import gw.lang.PublishInGosu;
import gw.lang.Scriptable;
import gw.lang.annotation.ScriptabilityModifier;

@PublishInGosu
public class WizardInfo {
  private Wizard _wizard;

  /**
   * Construct a wizard info wrapper around the given wizard.
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public WizardInfo(Location wizard) {
    _wizard = (Wizard) wizard;
  }

  /**
   * @return a string representing the current step number
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getCurrentStepNumber() {
    return "" + _wizard.getCurrentStepNumber();
  }

  /**
   * @return the total number of steps in this wizard
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public int getTotalNumberOfSteps() {
    return _wizard.getTotalNumberOfSteps();
  }

  /**
   * @return the step ID of the current step
   */
  @Scriptable(ScriptabilityModifier.ALL)
  public String getCurrentStepId() {
    return _wizard.getCurrentStepId();
  }

}
