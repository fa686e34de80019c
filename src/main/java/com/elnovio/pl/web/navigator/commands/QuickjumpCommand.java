package com.elnovio.pl.web.navigator.commands;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;

import gw.api.contact.AutocompleteResult;
import gw.lang.reflect.IType;

import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public abstract class QuickjumpCommand {

  /**
   * Either a name wrapped in double quotes or a key into the language properties.
   */
  private String _displayName;

  // Indent used for the autocomplete text
  protected static final String COMMAND_INDENT = "&nbsp;&nbsp;";

  protected QuickjumpCommand(String displayName) {
    super();
    _displayName = displayName;
  }

  public abstract void evaluate(String commandText, String[] args, Navigator navigator,
                                Location topLocation, Writer out);

  /**
   * @param textSoFar the current text that should be processed
   * @return A list of AutocompleteResult objects to return back to the client.
   */
  public List<AutocompleteResult> generateSuggestions(String textSoFar) {
    final ArrayList<AutocompleteResult> suggestions = new ArrayList<>();
    // By default the only suggestion is the command's own name.
    suggestions.add(new AutocompleteResult(getDisplayName(), getDisplayName(), true));
    return suggestions;
  }

  public String getDisplayName() {
    // A name wrapped in double quotes is shown literally without them. The first and last
    // characters are removed without checking the last, so a quoted name needs at least two
    // characters.
    if (_displayName.startsWith("\"")) {
      return _displayName.substring(1, _displayName.length() - 1);
    }
    // Any other name is looked up as a localized property key.
    return PLDependencies.getLanguages().getProperty(_displayName);
  }

  /**
   * Tells the quickjump box whether it should call back to the server when the
   * next keystroke happens for more suggestions.
   *
   * @param textSoFar -
   * @return True if your command should be recheck on the next keystroke event.
   * False otherwise. The default behavior is to return back false for those
   * commands that don't need more parameters.
   */
  public boolean checkAgainOnNextKeystroke(String textSoFar) {
    return false;
  }

  /**
   * For commands that are chained off of other objects (e.g. "Select Account Company Contact"), this method should be
   * overridden to return a IType for the type of object that this command is chained from.
   *
   * @return Type the IType for this object. The default is null indicating that it is a 'static command'.
   */
  public IType getChainingInputType() {
    return null;
  }

  /**
   * @return True if they have permission to use this command
   */
  public boolean isPermitted() {
    // Commands are refused unless a subclass overrides this.
    return false;
  }

  /**
   * Sets the target for StaticNavigationCommands loaded from XML
   *
   * @param commandTarget the command target
   */
  public void setTarget(String commandTarget) {
    // no-op
  }

  /**
   * Stays null unless a subclass keeps the value given to setTarget.
   */
  public String getTarget() {
    return null;
  }

  public void setArgs(String commandArgs) {
    // no op
  }

  /**
   * This key is used to identify what commands are executed on subsequent executes so the previous commands can be
   * cancelled. If there are multiple forms of the command active try to provide all of the details of the command in
   * the key.
   */
  public String getKey() {
    // Commands with the same displayed name share a key and are treated as the same command.
    return getDisplayName();
  }

  /**
   * Called to set the Symbol Name of the Symbolic QuickJump Commands
   *
   * @param symbolName the symbol name
   */
  public void setSymbolName(String symbolName) {
  }

  /**
   * Called to set the Symbol Type of the Symbolic QuickJump Commands. Note that this is a String, not an IType
   *
   * @param symbolType the symbol type
   */
  public void setSymbolType(String symbolType) {
  }

}
