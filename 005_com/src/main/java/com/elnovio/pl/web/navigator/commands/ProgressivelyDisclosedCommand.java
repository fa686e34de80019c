package com.elnovio.pl.web.navigator.commands;

import gw.api.contact.AutocompleteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A QuickJump command that progressively discloses parameters after command as user types.
 */
public abstract class ProgressivelyDisclosedCommand extends QuickjumpCommand {

  protected ProgressivelyDisclosedCommand(String displayName) {
    super(displayName);
  }

  /**
   * @param textSoFar the current text that should be processed
   * @return A list of AutocompleteResult objects to return back to the client, suggesting the command and its
   * arguments
   */
  @Override
  public final List<AutocompleteResult> generateSuggestions(String textSoFar) {

    // textSoFar must not be null. split drops trailing empty tokens, so "cmd " gives one word and
    // "cmd a " gives two; double spaces yield empty words.
    final String[] parsedString = textSoFar.split(" ");
    final ArrayList<AutocompleteResult> returnList = new ArrayList<>();

    // How many "words" are in the command
    if (parsedString.length > 1) {

      // There is more than one word so they have probably moved on to adding
      // parameters

      final boolean endsWithSpace = textSoFar.endsWith(" ");

      if (endsWithSpace) {
        // The text box ends with a space meaning they are probably right at the
        // beginning of adding in a new word. Show the remaining parameter hints.
        final String[] suffixes = getCommandDisplaySuffixes();

        // Trim off the final space and add [i] after the last thing they typed.
        String suggestion = textSoFar.substring(0, textSoFar.length() - 1) + "[i]";

        // The first word is the command, so suffix i belongs to word i+1. With suffixes {x, y, z}
        // and "cmd a ", the loop appends " y z", giving "cmd a[i] y z[/i]".
        for (int i = parsedString.length - 1; i < suffixes.length; i++) {
          suggestion += " " + suffixes[i];
        }

        suggestion += "[/i]";
        returnList.add(new AutocompleteResult(textSoFar, suggestion, false));
      } else {
        // At least the command and one space in so pass the group of args back
        // to our children to handle
        this.addParameterSuggestions(parsedString, returnList, !endsWithSpace);
      }
    } else {
      // Help the user and tell them the possible parameters after typing the
      // command text with no spaces yet.
      returnList.add(new AutocompleteResult(getDisplayName(), getDisplayName() + "[i]" + getCommandDisplaySuffix() + "[/i]", false));
    }

    return returnList;
  }

  /**
   * @return The string to append to the end of the command to tell the user there is more to come here
   */
  protected String[] getCommandDisplaySuffixes() {
    return new String[]{getCommandDisplaySuffix()};
  }

  protected abstract String getCommandDisplaySuffix();

  @Override
  public final boolean checkAgainOnNextKeystroke(String textSoFar) {
    // Check again on the next key they press if they typed a space
    return textSoFar.endsWith(" ");
  }

  protected abstract void addParameterSuggestions(String[] parsedString, List<AutocompleteResult> returnList, boolean isMidParameter);

}
