package gw.api.quickjump;

import com.elnovio.pl.web.autocomplete.AutocompleteHandler;
import com.elnovio.pl.web.config.IPCFType;
import com.elnovio.pl.web.config.metadata.PCF2TypeLoader;
import com.elnovio.pl.web.navigation.Destination;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.LocationConfig;
import com.elnovio.pl.web.navigation.Navigator;
import com.elnovio.pl.web.navigator.commands.ProgressivelyDisclosedCommand;

import gw.api.contact.AutocompleteResult;
import gw.lang.PublishInGosu;
import gw.lang.reflect.IType;
import gw.lang.reflect.TypeSystem;

import java.io.Writer;
import java.util.Iterator;
import java.util.List;

/**
 * Provides a powerful mechanism for navigating to a page using multiple parameters.
 * This class is very similar to {@link ParameterizedNavigationCommand}, but is useful when additional arguments are needed beyond a single argument.
 * <p>
 * The implementation in this class names the command using the suffixes from {@link #getCommandDisplaySuffixes}, to accommodate multiple arguments.
 * It hooks into System Tools' autocomplete functionality using the following methods: getParameterSuggestions() and getFullDisplay().
 * <ul>
 * <li>To return a list of the parameters, implement the getParameter() method.
 * </ul>
 */
@PublishInGosu
abstract public class MultiParameterizedNavigationCommand extends ProgressivelyDisclosedCommand {
  private String _targetLocation;

  /**
   * @param displayName The name of the command
   * @param targetLocation The name of the PCF location you are going to (e.g. "ABCFooPage")
   */
  public MultiParameterizedNavigationCommand(String displayName, String targetLocation) {
    super(displayName);
    _targetLocation = targetLocation;
  }

  @Override
  protected abstract String[] getCommandDisplaySuffixes();

  @Override
  protected final String getCommandDisplaySuffix() {
    // Each suffix is prefixed with a space, e.g. {"<claim>", "<note>"} gives " <claim> <note>". An
    // empty array gives "".
    String suffix = "";
    final String[] strings = getCommandDisplaySuffixes();
    for (int i = 0; i < strings.length; i++) {
        suffix += " " + strings[i];
    }

    return suffix;
  }

  /**
   * Navigate to a new page, using the parameters as arguments.
   */
  @Override
  public final void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out) {
    // With no arguments typed, nothing happens.
    if (args.length > 0) {
      Destination destination = getDestination(args);
        navigator.go(destination);
    }
  }

  private Destination getDestination(String[] args) {
    // The order of these objects must match the target location's parameter order; it is passed
    // unchanged to the Destination.
    final Object[] params = getParameter(args);
    IType[] types = new IType[params.length];
    for (int i = 0; i < params.length; i++) {
        types[i] = TypeSystem.getFromObject(params[i]);
    }

      // The target is looked up by name on each navigation; the constructor does not validate it.
      IPCFType locationType = (IPCFType) TypeSystem.getByFullName(PCF2TypeLoader.PCF_FQN_PREFIX + "." + _targetLocation);
      return new Destination((LocationConfig)locationType.getConfig(), params);
  }

  /**
   * Adds a suggestion for each predicted value of the parameter being typed, prefixed by the
   * command name and the previously typed parameters, up to the suggestion limit.
   */
  @Override
  protected final void addParameterSuggestions(String[] parsedString, List<AutocompleteResult> returnList, boolean isMidParameter) {
    int length = parsedString.length;
    //the parameters between the command name and the one being typed
    String[] paramsPrevious = new String[length - 2];
    for (int i = 0; i < paramsPrevious.length; i++) {
      paramsPrevious[i] = parsedString[i + 1];
    }
    String paramSoFar = parsedString[length - 1];
    List<String> suggestions = getParameterSuggestions(paramsPrevious, paramSoFar);

    Iterator<String> results = suggestions.iterator();
    int count = 0;
    // Continuing that example, the prefix becomes "Cmd a b ", so each suggestion repeats the
    // earlier parameters verbatim.
    String suggestionPrepend = getDisplayName() + " ";
    for (int i = 0; i < paramsPrevious.length; i++) {
      suggestionPrepend = suggestionPrepend + paramsPrevious[i] + " ";
    }
    // The post-increment stops after exactly SUGGESTION_LIMIT suggestions.
    while (results.hasNext() && count++ < AutocompleteHandler.SUGGESTION_LIMIT) {
      String suggestionText = suggestionPrepend + results.next();
      returnList.add(new AutocompleteResult(suggestionText, getFullDisplay(suggestionText), true));
    }
  }

  /**
   * Override this to allow autocompletion of custom complicated commands.
   * Adds each parameter prediction individually as a suggestion to the command.
   * <p>
   * This method hooks into the autocompletion functionality of System Tools. It passes in
   * the previously parsed list of arguments.
   * <p>
   * An example use of this would be if your command takes 3 arguments, a find entity,
   * and a page to navigate to, and a 3rd arg. This method should return a list of
   * predicted entities --> the next method, getParameter() should actually return
   * the find entity object with the prediction found in this method.
   * @param paramsPrevious - a list of String parameters
   * @param textSoFar - the current text of the parameter being typed.
   */
  abstract protected List<String> getParameterSuggestions(String[] paramsPrevious, String textSoFar);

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
   * Always permitted; access restrictions are left to the destination location.
   */
  @Override
  public boolean isPermitted() {
    //Don't hide this ability from the user.
    return true;
  }

  /**
   * Return the parameters that will be passed into the destination location.
   */
  abstract protected Object[] getParameter(String[] args);

  /**
   * You cannot chain from this command.
   * @return <code>null</code>
   */
  @Override
  public final IType getChainingInputType() {
    return null;
  }
}
