package gw.api.quickjump;

import com.elnovio.GWConfigurationException;
import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.PCFElementConfig;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigation.page.PopupConfig;
import com.elnovio.pl.web.navigator.commands.ProgressivelyDisclosedCommand;

import gw.api.contact.AutocompleteResult;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a powerful mechanism for navigating to a page using an argument.
 * An object of this class can be used to navigate to any location that is not a popup.
 * <p>
 * This class hooks into the autocomplete functionality of System Tools using getParameterSuggestions() and getFullDisplay().
 * The main method to implement a parameter for a command of this type is getParameter(), which returns the parameter
 * passed to the target location.
 * <p>
 * Note: This version of ParameterizedNavigationCommand only permits targets that are not popups.
 */
@PublishInGosu
public abstract class ParameterizedNavigationCommand extends ProgressivelyDisclosedCommand {
  private String _targetLocation;

  /**
   * @param displayName The name of the command
   * @param targetLocation The name of the PCF location you are going to (e.g. "ABCFooPage")
   */
  public ParameterizedNavigationCommand(String displayName, String targetLocation) {
    super(displayName);
    _targetLocation = targetLocation;

    // _targetLocation must be assigned before this check, because getTargetConfig reads it. Any
    // PopupConfig is rejected here, worksheets included, whereas StaticNavigationCommand lets
    // worksheets through.
    if (getTargetConfig() instanceof PopupConfig) {
      throw new GWConfigurationException("QuickJump command " + getDisplayName() + " attempts to navigate to a Popup or Worksheet, which is not allowed.");
    }
  }

  /**
   * Navigate to a new page, using the parameter as an argument.
   */
  @Override
  public final void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
    // Only the first word after the command name is used; later words are ignored.
    if (args.length > 0) {
      Destination destination = getDestination(args[0]);
        navigator.go(destination);
    }
  }


  private Destination getDestination(String paramStr) {
    final Object param = getParameter(paramStr);
      // The config is resolved again on every navigation, not cached from the constructor check.
      IPCFType locationType = (IPCFType) TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + _targetLocation);
      return new Destination((LocationConfig) locationType.getConfig(), new Object[] {param});
  }

  private PCFElementConfig getTargetConfig() {
      IPCFType locationType = (IPCFType) TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + _targetLocation);
      PCFElementConfig targetConfig = locationType.getConfig();
      // A location name that resolves without a config fails at construction, with the location
      // name in the message.
      if (targetConfig == null) {
          throw new GWConfigurationException("Could not find config for " + _targetLocation);
      }
      return targetConfig;
  }

  /**
   * Override this to allow autocompletion of predicted parameters.
   * This method hooks into the autocompletion functionality of System Tools.
   *
   * <p>It receives the single parameter typed so far by the user and returns a list of complete parameter Strings
   * that the user may be going for.
   * @param textSoFar - the current text of the single parameter that was passed in.
   */
  abstract protected List<String> getParameterSuggestions(String textSoFar);

  /**
   * Implement this class when complex logic is being performed when generating autocomplete suggestions.
   * In some cases the text that appears under the autocomplete suggestion should be different than the text that shows up
   * in the auto-completion text box. In these cases return the text to show under the suggestion text here.
   * @param suggestionText the suggestion text that was previously generated and to be modified
   * @return the description that will go under the suggestionText
   */
  protected String getFullDisplay(String suggestionText) {
    return suggestionText;
  }

  /**
   * Adds a suggestion for each predicted parameter, up to the suggestion limit.
   * This method hooks into the autocompletion functionality of System Tools.
   */
  @Override
  protected final void addParameterSuggestions(String[] parsedString, List<AutocompleteResult> returnList, boolean isMidParameter) {
    // This requires at least one word after the command name. Later words are not passed to
    // getParameterSuggestions.
    final String paramSoFar = parsedString[1];
    List<String> suggestions = getParameterSuggestions(paramSoFar);

    Iterator<String> results = suggestions.iterator();
    int count = 0;
    // The post-increment stops after exactly SUGGESTION_LIMIT suggestions.
    while (results.hasNext() && count++ < AutocompleteHandler.SUGGESTION_LIMIT) {
      // Each suggestion replaces the typed parameter with the full predicted value after the
      // command name.
      String suggestionText = getDisplayName() + " " + results.next();
      returnList.add(new AutocompleteResult(suggestionText, getFullDisplay(suggestionText), true));
    }
  }

  /**
   * Always permitted; access restrictions are left to the destination location.  The default return is 'true'.
   */
  @Override
  public boolean isPermitted() {
    //Don't hide this ability from the user.
    return true;
  }

  /**
   * Return the parameter that will be passed into the destination location.
   */
  abstract protected Object getParameter(String paramStr);

  /**
   * You cannot chain from this command.
   * @return <code>null</code>
   */
  @Override
  public final IType getChainingInputType() {
    return null;
  }

}
