/*
 * Builds quick-jump suggestions for commands whose parameters are typed after the command name,
 * showing parameters not yet entered as suffix text in a quickjumpSuffix span. generateSuggestions
 * splits the typed text on spaces. While only the command word is present, it offers the display
 * name plus its suffix. Once parameters are being typed, it either shows the remaining suffixes or
 * defers to the subclass's addParameterSuggestions. checkAgainOnNextKeystroke asks for
 * re-evaluation only after a space.
 */
package com.elnovio.pl.web.navigator.commands;

import com.elnovio.pl.web.autocomplete.AutocompleteResult;
import com.elnovio.pl.web.render.html.HTMLRenderUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This is an intermediate class for commands that progressively
 * disclose information as the user provides input to the current command
 */
public abstract class ProgressivelyDisclosedCommand extends QuickjumpCommand {

  protected ProgressivelyDisclosedCommand(String key) {
    super(key);
  }

  @Override
  public final List<AutocompleteResult> generateSuggestions(String textSoFar) {
    String[] parsedString = textSoFar.split(" ");
    AutocompleteResult suggestion;

    ArrayList<AutocompleteResult> returnList = new ArrayList<AutocompleteResult>();

    // String.split drops trailing empty strings, so "find " splits into one word and reaches the
    // else branch, while "find x " splits into two words and ends with a space.
    if (parsedString.length > 1) {
      boolean endsWithSpace = textSoFar.endsWith(" ");
      if (endsWithSpace) {
        String[] suffixes = getCommandDisplaySuffixes();
        String suggestionString = HTMLRenderUtil.escape(textSoFar.substring(0, textSoFar.length() - 1)) + "<span class=\"" + "quickjumpSuffix" + "\">";
        // Starts at the parameter about to be typed. For "find x ", parsedString has 2 words, so
        // suffixes from index 1 on are appended; a command with a single suffix then shows an
        // empty span.
        for (int i = parsedString.length - 1; i < suffixes.length; i++) {
          suggestionString += " " + HTMLRenderUtil.escape(suffixes[i]);
        }
        suggestionString += "</span>";
        suggestion = new AutocompleteResult(textSoFar, suggestionString, false);
        returnList.add(suggestion);
      }
      else {
        // Reached while a parameter word is still being typed, so the words are passed with the
        // last one treated as a prefix to match.
        addParameterSuggestions(parsedString, returnList, !endsWithSpace);
      }
    }
    else {
      suggestion = new AutocompleteResult(getDisplayName(), getDisplayName() + "<span class=\"" + "quickjumpSuffix" + "\">" + HTMLRenderUtil.escape(getCommandDisplaySuffix()) + "</span>", false);
      returnList.add(suggestion);
    }

    return (returnList);
  }

  /**
   * By default, uses the single suffix from getCommandDisplaySuffix()
   *
   * @return the an array of suffix to use for the command (one per parameter)
   */
  protected String[] getCommandDisplaySuffixes() {
    return new String[]{getCommandDisplaySuffix()};
  }

  protected abstract String getCommandDisplaySuffix();

  @Override
  public final boolean checkAgainOnNextKeystroke(String textSoFar) {
    // Returning true after each space lets the next parameter's suffix be disclosed as the user
    // keeps typing.
    return textSoFar.endsWith(" ");

  }

  protected abstract void addParameterSuggestions(String[] parsedWords, List<AutocompleteResult> result, boolean isMatchingPrefix);
}
