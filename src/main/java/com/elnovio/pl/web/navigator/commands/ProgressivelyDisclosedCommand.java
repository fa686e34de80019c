/*
 * Builds autocomplete suggestions for a quick-jump command as the user types. generateSuggestions
 * splits the text on spaces and picks one of three cases. With a trailing space it shows the
 * remaining parameter placeholders. With more than one word it hands off to the subclass's
 * parameter suggestions. Otherwise it offers the command name with its suffix hint in italics.
 * Subclasses supply the suffix text and the parameter suggestions, and the command is re-checked
 * only after a space is typed.
 */
package com.elnovio.pl.web.navigator.commands;

import com.google.common.collect.Lists;

import gw.api.contact.AutocompleteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A command that provides initial suggestions but can continue to expand
 * to provide further suggestions as more parameters are entered.
 */
public abstract class ProgressivelyDisclosedCommand extends QuickjumpCommand {

  protected ProgressivelyDisclosedCommand(String displayName) {
    super(displayName);
  }

  @Override
  public final List<AutocompleteResult> generateSuggestions(String textSoFar) {
    // String.split drops trailing empty strings, so "goto " and "goto" both give ["goto"], and the
    // trailing-space case has to be tested on the raw text instead.
    String[] parsedString = textSoFar.split(" ");
    ArrayList<AutocompleteResult> returnList = new ArrayList<AutocompleteResult>();

    if(textSoFar.endsWith(" ")) {
      returnList.addAll(trailingSpaceSuggestions(textSoFar, parsedString));
    } else if (parsedString.length > 1) {
      addParameterSuggestions(parsedString, returnList, true);
    } else {
      returnList.add(new AutocompleteResult(getDisplayName(), getDisplayName() + "[i]" + getCommandDisplaySuffix() + "[/i]", false));
    }
    return returnList;
  }

  protected String[] getCommandDisplaySuffixes() {
    return new String[]{getCommandDisplaySuffix()};
  }

  protected abstract String getCommandDisplaySuffix();

  protected abstract void addParameterSuggestions(String[] parsedTextSoFar, List<AutocompleteResult> results, boolean newSuggestion);

  protected List<AutocompleteResult> trailingSpaceSuggestions(String textSoFar, String[] parsedTextSoFar) {
    String[] suffixes = getCommandDisplaySuffixes();
    StringBuilder suggestion = new StringBuilder();
    // Drops the final space before the italic hint so the hint is not preceded by a double space.
    suggestion.append(textSoFar, 0, textSoFar.length() - 1).append("[i]");
    // Appends the placeholders for parameters not yet typed: for "goto " the array has length 1,
    // so the loop starts at suffix 0 and appends them all; for "goto a " it starts at suffix 1;
    // once the words outnumber the suffixes nothing is appended and the hint is just "[i][/i]".
    for (int i = parsedTextSoFar.length - 1; i < suffixes.length; i++) {
      suggestion.append(" ").append(suffixes[i]);
    }
    suggestion.append("[/i]");
    return Lists.newArrayList(new AutocompleteResult(textSoFar, suggestion.toString(), false));
  }

  @Override
  public final boolean checkAgainOnNextKeystroke(String textSoFar) {
    // Asks for re-evaluation only once a space is typed, which is when trailingSpaceSuggestions
    // would give a new hint.
    return textSoFar.endsWith(" ");
  }

}
