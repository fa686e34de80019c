package gw.api.quickjump;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.find.PCFElementByIdAndClassCriteria;
import com.elnovio.pl.web.config.find.PCFElementFindUtil;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.wizard.Wizard;
import com.elnovio.pl.web.navigation.wizard.WizardStep;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import gw.lang.PublishInGosu;

import java.io.Writer;

import org.apache.commons.lang.ArrayUtils;

/**
 * Provides navigation to a wizard step where "back" navigation can occur.
 */
@PublishInGosu
public class WizardStepCommand extends QuickjumpCommand {

  /**
   * The ids of the Wizards this command can be run from.  Need an array of String because
   * this command could be run from multiple wizards.
   */
  private String[] _wizard;

  /**
   * The id of the _step in the wizard this is moving to.
   */
  private String _step;

  protected WizardStepCommand(String displayName, String wizard, String step) {
    super(displayName);
    // A single wizard id is wrapped so that isInWizard can treat both constructors alike.
    _wizard = new String[] {wizard};
    _step = step;
  }

  public WizardStepCommand(String displayName, String[] wizards, String step) {
    super(displayName);
    _wizard = wizards;
    _step = step;
  }

  /**
   * Navigate from the wizard to the step.
   */
  @Override
  public final void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
    // Outside the listed wizards, evaluate does nothing.
    if (isInWizard(topLocation)) {
      WizardStep step = getStep(topLocation);
      if (step == null) {
          // A missing step fails loudly here, whereas isPermitted just hides the command.
          throw new GWConfigurationException("QuickJump command " + getClass().getName() + " failed; no " + _step + " step exists on " + topLocation.getId());
      }
    ((Wizard)topLocation).go(step);
    }
  }

  @Override
  public boolean isPermitted() {
    final Location topLocation = PLDependencies.getNavigator().getTopLocation();

    if (!isInWizard(topLocation)) {
      //don't show this command
      return false;
    }
    final Wizard wizard = (Wizard)topLocation;
    WizardStep step = getStep(topLocation);
    if (step == null) {
      return false;
    }
      // Return true only if the step is enabled (visitable) and has been displayed (visited).
      return wizard.isStepVisitable(step) && wizard.hasStepBeenVisited(step);
  }

  private boolean isInWizard(Location topLocation) {
    // The instanceof check also covers a null top location, and the id must be one of the
    // configured wizard ids.
    return topLocation instanceof Wizard && ArrayUtils.contains(_wizard, topLocation.getId());
  }

  private WizardStep getStep(Location topLocation) {
      // This searches the wizard's descendants for an element matching both the step id and the
      // WizardStep class.
      return (WizardStep) PCFElementFindUtil.findDescendantByCriteria(topLocation, new PCFElementByIdAndClassCriteria(_step, WizardStep.class));
  }
}
