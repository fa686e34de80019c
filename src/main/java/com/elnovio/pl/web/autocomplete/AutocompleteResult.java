/*
 * Immutable autocomplete suggestion holding the inserted text, the label shown for it and a
 * terminal flag; the constructor takes text first, then displayText.
 */
package com.elnovio.pl.web.autocomplete;

/**
 * An item in the list of autocomplete suggestions
 */
public class AutocompleteResult {

  private String displayText;
  private boolean terminal;
  private String text;

  public AutocompleteResult(String text, String displayText, boolean terminal) {
    this.displayText = displayText;
    this.terminal = terminal;
    this.text = text;
  }

  public String getDisplayText() {
    return displayText;
  }

  public boolean isTerminal() {
    return terminal;
  }

  public String getText() {
    return text;
  }
}
