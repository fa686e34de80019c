package com.elnovio.pl.web.navigator.commands;

import com.elnovio.pl.system.dependency.PLDependencies;
import com.elnovio.pl.web.autocomplete.AutocompleteResult;
import com.elnovio.pl.web.navigation.Location;
import com.elnovio.pl.web.navigation.Navigator;

import gw.lang.reflect.IType;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Abstract base class for all QuickJump shell commands.
 */
public abstract class QuickjumpCommand {
  private String _displayName;
  protected static final String COMMAND_INDENT = "&nbsp;&nbsp;";

  protected QuickjumpCommand(String displayName) {
    _displayName = displayName;
  }

  /**
   * Do the work of this command and put the result in the provided output stream.
   *
   * @param commandText GW-format text of the command to evaluate
   * @param args        command arguments
   * @param navigator   the source navigator
   * @param topLocation highest level location in the page
   * @param out         where to put the result
   */
  public abstract void evaluate(String commandText, String[] args, Navigator navigator, Location topLocation, Writer out);

  /**
   * Provides a couple of words as options for autocomplete
   *
   * @param textSoFar the portion of the string we are matching against
   * @return a List of AtucompleteResult (in some order) that match what has been entered so far
   */
  public List<AutocompleteResult> generateSuggestions(String textSoFar) {
    ArrayList<AutocompleteResult> suggestions = new ArrayList<AutocompleteResult>();

    // The displayed text and the inserted text are the same.
    suggestions.add(new AutocompleteResult(getDisplayName(), getDisplayName(), true));

    return (suggestions);
  }

  /**
   * Returns this command's displayName, uses the value as a key to look up if it's not quoted
   *
   * @return The command's displayName
   */
  public String getDisplayName() {
    // A quoted name is shown literally, minus its first and last characters, so "\"Find\"" becomes
    // Find. Any other name is a key into the locale properties.
    if (_displayName.startsWith("\"")) {
      return _displayName.substring(1, _displayName.length() - 1);
    } else {
      return PLDependencies.getLocales().getProperty(_displayName);
    }
  }

  /**
   * Write a string with a knowledge of possibly throwing an IOException.
   *
   * @param out output stream to write
   * @param s   string to write
   */
  protected void write(Writer out, String s) {
    // Failures are swallowed, so output can be cut short without any sign to the caller.
    try {
      out.write(s);
    } catch (IOException e) {
      // IOExceptions are ignored
    }
  }


  /**
   * Determines if this command should be checked again against the next keystroke if not an exact match.
   * For instance, commands that have a variable number of parameters would want to be checked again
   * so that we can provide suggestions for subsequent command parameters.  Most commands don't
   * need to be re-checked and return false.
   *
   * @param textSoFar the text that matches this command so far
   * @return true if this is an command with variable parameters that could match more as more text is entered,
   *         false otherwise.
   */
  public boolean checkAgainOnNextKeystroke(String textSoFar) {
    return false;
  }

  /**
   * Determines if the current user has permission to run this command.
   *
   * @return true if the current user has permission to run this command
   */
  public boolean isPermitted() {
    // Commands are hidden by default, and each subclass must opt in.
    return false;
  }

  /**
   * Determines if this command should be chained with another command.
   *
   * @return If this command can be chained, returns the IType that this command outputs. Returns null otherwise.
   */
  public IType getChainingInputType() {
    return null;
  }

  public void setTarget(String target) {
    // By default, ignore
  }

  public String getTarget() {
    return null;
  }

  public void setArgs(String args) {
    // By default, ignore
  }

  /**
   * Overrides of getDisplayName also change the key.
   */
  public String getKey() {
    // By default, return the display name
    return getDisplayName();
  }

  public void setSymbolName(String symbolName) {
    // by default, ignore
  }

  public void setSymbolType(String symbolType) {
    // by default, ignore
  }
}
