package gw.api.quickjump;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.FrameType;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.page.PopupConfig;
import com.elnovio.pl.web.navigation.workspace.WorksheetConfig;
import com.elnovio.pl.web.navigator.commands.ChainableQuickjumpCommand;
import com.elnovio.pl.web.navigator.commands.QuickjumpCommand;

import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;
import gw.lang.reflect.java.IJavaType;

import java.io.Writer;

/**
 * A quickjump command that navigates from any page to a specific target.
 * Allows passing a list of string arguments.
 */
@PublishInGosu
public class StaticNavigationCommand extends QuickjumpCommand implements ChainableQuickjumpCommand {

  //the target location and its string arguments read in from the configuration
  String _targetLocation;
  /**
   * This stays null until setArgs is called with a non-null value; null means the location gets no
   * arguments.
   */
  String _targetArgs[];

  /**
   * The target stays unset until setTarget is called, and evaluate and isPermitted both need it.
   */
  public StaticNavigationCommand(String displayName) {
    super(displayName);
  }

  /**
   * @param displayName
   * @param targetLocation
   */
  public StaticNavigationCommand(String displayName, String targetLocation) {
    super(displayName);
    // This validates the target immediately, so a popup target fails while the command is being
    // constructed.
    setTarget(targetLocation);
  }

  /**
   * Get a static destination based on the target in the config.
   * Note: A location without configured arguments gets a destination with no arguments.
   */
  @Override
  public final void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
    // The typed args are ignored; arguments come only from configuration or subclass overrides.
    Object[] arguments = getLocationArguments();
    IType[] argumentTypes = getLocationArgumentTypes();
    evaluateWithArguments(navigator, argumentTypes, arguments);
  }

  @Override
  public void evaluateWithChainedArgument(Navigator navigator, IType argumentType, Object argument) {
    // The chained argument replaces the configured arguments entirely.
    evaluateWithArguments(navigator, new IType[] {argumentType}, new Object[]{argument});
  }

  protected final void evaluateWithArguments(Navigator navigator, IType[] argumentTypes, Object[] arguments) {
    Destination destination = getDestination(arguments, argumentTypes);
    // Worksheet targets open in the workspace frame instead of the main frame.
    if (isWorksheet()) {
        navigator.go(FrameType.WORKSPACE, destination);
    } else {
        navigator.go(destination);
    }
  }

  /**
   * Override this to return different types to feed into the location config.
   * These types must be a subclass of the argument types defined in the XSD for this location config.
   */
  protected IType[] getLocationArgumentTypes() {
    if(_targetArgs != null) {
      IType[] argTypes = new IType[_targetArgs.length];
      // Each configured argument is typed as a String, e.g. args "a,b" give two String types.
      for(int i=0; i<_targetArgs.length; i++) {
        argTypes[i] = IJavaType.STRING;
      }
       return (argTypes);
    } else {
      return (new IType[0]);
    }
  }

  /**
   * Override this if not using locations with no arguments.
   * These arguments must use the types returned in getLocationArgumentTypes().
   */
  protected Object[] getLocationArguments() {
    if(_targetArgs != null) {
      // The configured strings are passed without conversion, so the target location must accept
      // String parameters.
      return (_targetArgs);
    } else {
      return (new Object[0]);
    }
  }

  /**
  * Return the destination with arguments (if any).
  * @return the destination which will identify the page and the destination page instance.
  */
  private Destination getDestination(Object[] locationArguments, IType[] locationArgumentTypes) {
    PCFElementConfig targetConfig = getTargetConfig();
    return new Destination((LocationConfig)targetConfig, locationArguments);
  }

  private PCFElementConfig getTargetConfig() {
      PCFElementConfig targetConfig = PLDependencies.getPCFService().getConfigById(_targetLocation);
      if (targetConfig == null) {
          throw new GWConfigurationException("Could not find config for " + _targetLocation);
      }
      return targetConfig;
  }

  @Override
  public void setArgs(String commandArgs) {
    super.setArgs(commandArgs);
    if (commandArgs != null) {
      // String.split keeps whitespace and inner empty entries but drops trailing empties: "a, ,b"
      // gives "a", " ", "b", and "a,b," gives "a", "b". A null value keeps the previous args.
      _targetArgs = commandArgs.split(",");     //split based on comma
    }
  }

  /**
   * Sets the target location; popups other than worksheets are rejected.
   */
  @Override
  public void setTarget(String commandTarget) {
    super.setTarget(commandTarget);
    if (commandTarget != null) {
        // This must be assigned before getTargetConfig, which reads it.
        _targetLocation = commandTarget;
      PCFElementConfig targetConfig = getTargetConfig();
      //can go into a Worksheet, but not a popup
      if (targetConfig instanceof PopupConfig && !(targetConfig instanceof WorksheetConfig)) {
        throw new GWConfigurationException("QuickJump command " + getDisplayName() + " attempts to navigate to a Popup, which is not allowed.");
      }
    }
  }

  @Override
  public boolean isPermitted() {
    // The command is hidden whenever its destination cannot be visited.
    return canVisitDestination();
  }

  // Attempt to create the destination object and see if it can be visited
  boolean canVisitDestination() {

    //get the argument to go to this place
    Destination destination = getDestination(getLocationArguments(), getLocationArgumentTypes());

    // A destination is built on every permission check, so a missing target config throws here.
    return destination.canVisit();
  }

  /**
   * Override this and return "true" to open the target location in the workspace frame.
   */
  protected boolean isWorksheet() {
    return false;
  }

  @Override
  public final IType getChainingInputType() {
    return innerGetChainingInputType();
  }

  @Override
  public String getTarget() {
    return _targetLocation;
  }

  /**
   * This is a package-private hook; ContextualNavigationCommand overrides it to return its symbol
   * type.
   */
  IType innerGetChainingInputType() {
    return null;
  }
}
